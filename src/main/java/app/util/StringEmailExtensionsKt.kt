/*
 * Exposes the shared isValidEmail check under the name isEmailValid.
 */
package app.util

import com.melvinia.common.extensions.isValidEmail

fun String.isEmailValid() = this.isValidEmail()
