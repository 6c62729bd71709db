/*
 * Reads a string preference, returning an empty string or the given default when it is absent.
 */
package app.util

import android.content.SharedPreferences

fun SharedPreferences.getStringOrEmpty(key: String): String = getString(key, null) ?: ""

fun SharedPreferences.getStringOr(key: String, defaultValue: String): String = getString(key, null) ?: defaultValue
