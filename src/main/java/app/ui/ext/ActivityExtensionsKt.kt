/*
 * Activity helpers for reading string extras, finishing with a result, opening a local file in
 * another app, checking orientation and launching the system document picker.
 */
package app.ui.ext

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.melvinia.beacon.internal.presentation.common.BeaconFileProvider
import java.io.File

internal fun Activity.getStringExtraOrEmpty(key: String): String =
  intent.getStringExtra(key) ?: ""

internal fun Activity.finishWithResult(resultCode: Int) {
  setResult(resultCode)
  finish()
}

internal fun Activity.finishWithResultAndPayload(resultCode: Int, payload: Bundle) {
  setResult(resultCode, Intent().putExtras(payload))
  finish()
}

internal fun Activity.openFile(uri: Uri) {
  // The URI path is treated as a local file path. FileProvider must declare the authority of
  // package name plus BeaconFileProvider's suffix for this file's directory, or getUriForFile
  // throws IllegalArgumentException.
  val file = File(uri.path)
  val contentUri = FileProvider.getUriForFile(
    this,
    applicationContext.packageName + BeaconFileProvider.authoritySuffix(),
    file
  )
  val fileExtension = MimeTypeMap.getFileExtensionFromUrl(contentUri.toString())
  val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)

  Intent(Intent.ACTION_VIEW).apply {
    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    // Without the read grant, the chosen app could not open the content URI.
    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    val mimeType = if (type.isNullOrEmpty()) "*/*" else type
    setDataAndType(contentUri, mimeType)
  }.also { fileIntent ->
    startActivity(
      Intent.createChooser(
        fileIntent,
        "Select an application to open the file"
      )
    )
  }
}

val Activity.isLandscape: Boolean
  get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

internal fun Activity.openFilePicker() {
  // The picked document arrives in onActivityResult under request code 1009, so the receiving
  // Activity must check that same number.
  Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
    addCategory(Intent.CATEGORY_OPENABLE)
    type = "*/*"
  }.also { attachFileIntent ->
    startActivityForResult(attachFileIntent, 1009)
  }
}
