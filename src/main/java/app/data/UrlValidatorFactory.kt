package app.data

import com.melvinia.common.validator.UrlValidator

internal class UrlValidatorFactory {

  fun urlValidator() = UrlValidator()

  companion object {
    val instance = UrlValidatorFactory()
  }
}
