/*
 * Checks whether a whole string matches Android's email address pattern.
 */
package com.melvinia.common.extensions

import android.util.Patterns

fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()
