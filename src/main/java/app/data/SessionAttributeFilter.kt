/*
 * Drops every session attribute whose key is blank or longer than 200 characters, or whose value
 * is longer than 10,000 characters. Each dropped key is logged at debug level, and the accepted
 * entries are copied into a new map.
 */
package app.data

import timber.log.Timber

internal class SessionAttributeFilter {

  companion object {
    private const val MAX_SESSION_KEY_LENGTH = 200
    private const val MAX_SESSION_VALUE_LENGTH = 10_000
  }

  fun filterSessionAttributes(
    sessionAttributes: Map<String, String>
  ): Map<String, String> {
    val filteredSessionAttributes = mutableMapOf<String, String>()

    sessionAttributes.filter { entry -> isValidEntry(entry) }.forEach { entry ->
      filteredSessionAttributes[entry.key] = entry.value
    }

    return filteredSessionAttributes
  }

  /**
   * A key of exactly 200 characters passes; a key of spaces only fails.
   */
  private fun isValidEntry(entry: Map.Entry<String, String>): Boolean {
    val isValid =
      entry.key.isNotBlank() && entry.key.length <= MAX_SESSION_KEY_LENGTH &&
        entry.value.length <= MAX_SESSION_VALUE_LENGTH

    if (!isValid) {
      Timber.d("Session Attribute {${entry.key}} removed as it failed validation")
    }

    return isValid
  }
}
