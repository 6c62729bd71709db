/*
 * Turns a file or content URI into a document, copies it into a beacon folder under the app's
 * files directory, and builds view intents for stored files. copyToTempFile runs on the IO
 * dispatcher: it checks access first, resolves the URI, then writes a uniquely named copy into the
 * folder that ensureBeaconDir creates on demand. clearBeaconDir empties that same folder.
 */
package app.attachments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.melvinia.beacon.internal.presentation.extensions.extension
import com.melvinia.beacon.internal.presentation.extensions.isContentScheme
import app.files.AttachmentDocument
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val FOLDER_NAME = "beacon/"

/**
 * Responsible for handling operations with file system and getting the attachment document
 */
class AttachmentManager(
  private val context: Context,
  private val permissions: Permissions
) {
  private val filesDir: File get() = context.filesDir

  fun resolveDocumentFile(documentUri: Uri): AttachmentDocument =  when {
      documentUri.isContentScheme -> AttachmentDocument.fromSingleUri(context, documentUri)
      documentUri.path != null -> AttachmentDocument.fromFile(File(documentUri.path!!))
      else -> throw FileNotFoundException("Not found: $documentUri")
  }

  // region {Public}

  fun cacheDir(): File = context.cacheDir

  fun ensureBeaconDir(parentFolder: File = filesDir): File {
    val beaconDir = File(parentFolder, FOLDER_NAME)

    if (!beaconDir.exists()) {
      beaconDir.mkdir()
    }

    return beaconDir
  }

  // Copies the document into a temp file inside the beacon folder of filesDir
  suspend fun copyToTempFile(uri: Uri): Uri = withContext(Dispatchers.IO) {
    // resolveDocumentFile handles both file:// and content:// URIs
    permissions.ensureAccess(uri)

    val documentFile = resolveDocumentFile(uri)

    // A document with no name gives null here and reaches the IOException below. Failures while
    // creating or copying the file are also rethrown as IOException.
    val localUri: Uri? = documentFile.name?.let { _ ->
      try  {
        val tempFileName = "hs_"
        val extension = "." + documentFile.extension()

        val tmpFile: File = File.createTempFile(tempFileName, extension, ensureBeaconDir())
        documentFile.copyTo(tmpFile)
        return@let Uri.fromFile(tmpFile)
      } catch (e: Exception) {
        throw IOException("Exception copying content to file")
      }
    }

    localUri ?: throw IOException("Exception copying content to file")
  }

  suspend fun clearBeaconDir(parentFolder: File = filesDir): File = withContext(Dispatchers.IO) {
    val beaconDir = File(parentFolder, FOLDER_NAME)
    beaconDir.mkdir()
    beaconDir.listFiles()?.forEach { it.delete() }
    return@withContext beaconDir
  }

  // endregion {Public}

  companion object {
    fun createViewIntent(
      context: Context,
      attachment: File,
    ): Intent {
      // The authority is the package name plus a fixed suffix and must match a declared
      // FileProvider, or getUriForFile throws.
      val uri = FileProvider.getUriForFile(
        context,
        "${context.applicationContext.packageName}.hs.beacon.attachmentsProvider",
        attachment
      )
      val fileUriExt = uri.toString()
      val fileExt = MimeTypeMap.getFileExtensionFromUrl(fileUriExt)
      val mime: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt)

      return Intent(Intent.ACTION_VIEW).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        setDataAndType(uri, if (mime.isNullOrEmpty()) "*/*" else mime)
      }
    }
  }
}
