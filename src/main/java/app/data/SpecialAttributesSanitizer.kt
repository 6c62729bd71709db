/*
 * Builds a SpecialUserAttributesCheckResult in which company and job title are cut to at most 60
 * characters. The avatar URL is kept only when the injected UrlValidator accepts it. Every change
 * is logged at debug level, and null inputs pass through as null.
 */
package app.data

import com.melvinia.beacon.internal.core.model.SpecialUserAttributesCheckResult
import com.melvinia.common.validator.UrlValidator
import timber.log.Timber

/**
 * Truncates special user attributes that are too long and drops avatar URLs
 * that fail validation.
 */
internal class SpecialAttributesSanitizer(private val specialAttributesValidator: UrlValidator) {

  companion object {
    private const val MAX_SPECIAL_ATTRIBUTE_LENGTH = 60
  }

  /**
   * Truncates the company and job title, and validates the avatar URL.
   *
   * @see [SpecialUserAttributesCheckResult]
   */
  fun createSafeSpecialUserAttributes(
    company: String?,
    jobTitle: String?,
    avatarUrl: String?
  ): SpecialUserAttributesCheckResult {
    return SpecialUserAttributesCheckResult(
      company = truncateValue(company),
      jobTitle = truncateValue(jobTitle),
      avatarUrl = validateUrl(avatarUrl)
    )
  }

  private fun truncateValue(value: String?): String? {
    if (value == null) return value

    return if (value.length > MAX_SPECIAL_ATTRIBUTE_LENGTH) {
      // A 75-character job title keeps its first 60 characters; one of exactly 60 is returned
      // unchanged.
      val truncatedValue = value.substring(
        startIndex = 0,
        endIndex = MAX_SPECIAL_ATTRIBUTE_LENGTH
      )
      Timber.d(
        "Special attribute with value: $value was truncated to $truncatedValue as " +
          "it exceeded max length"
      )
      truncatedValue
    } else {
      value
    }
  }

  private fun validateUrl(url: String?): String? {
    // A null URL is never passed to the validator and stays null; a rejected URL becomes null
    // rather than failing the whole result.
    return if (url != null && !specialAttributesValidator.isValid(url)) {
      Timber.d("Special attribute with value: $url removed as it failed validation")
      null
    } else {
      url
    }
  }
}
