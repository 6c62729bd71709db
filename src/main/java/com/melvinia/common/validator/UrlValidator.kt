/*
 * Checks whether a whole string matches Android's web URL pattern.
 */
package com.melvinia.common.validator

import android.util.Patterns

/**
 * Accepts web URLs.
 */
class UrlValidator {
    fun isValid(url: String): Boolean = Patterns.WEB_URL.matcher(url).matches()
}
