package app.ui.ext

import android.content.Intent
import androidx.core.app.RemoteInput

/**
 * Gets the remote input text from the intent
 *
 * @param extraKey the action extra key that contains the remote input value
 *
 * @return the remote input text if exists
 */
internal fun Intent.getRemoteInputText(extraKey: String): CharSequence? {
    // This is null when the intent carries no remote input results, so the function then returns
    // null.
    val remoteInputParams = RemoteInput.getResultsFromIntent(this)
    return remoteInputParams?.getCharSequence(extraKey)
}

/**
 * Gets a string extra from the provided extra key or empty string if key does not exist.
 *
 * @param extraKey The key of the extra to read
 * @return The string extra data at the requested key or empty string
 */
internal fun Intent.getStringExtraOrEmpty(extraKey: String): String {
    // A missing key and an empty stored value both give "".
    return getStringExtra(extraKey) ?: ""
}
