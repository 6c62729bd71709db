/*
 * Validates picked attachments, copies them locally, saves downloaded responses to disk and turns
 * attachment Uris into multipart parts for upload. copyToLocal resolves a Uri through the
 * AttachmentManager and validates it before copying it, so a rejected document is never copied.
 * saveBodyToFile streams a response into a new temp file in the beacon directory under the cache
 * dir. cleanup asks the AttachmentManager to clear that same directory. createMultipartPart is
 * independent of the other methods and reads the Uri's path straight from the file system.
 */
package app.attachments

import android.net.Uri
import app.files.AttachmentDocument
import app.model.Attachment
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.domain.model.FileTooLarge
import com.melvinia.beacon.internal.domain.model.InvalidExtension
import com.melvinia.beacon.internal.domain.model.NetworkException
import com.melvinia.beacon.internal.presentation.extensions.extension
import com.melvinia.beacon.internal.presentation.extensions.isValidExtension
import com.melvinia.beacon.internal.presentation.extensions.nameWithExtension
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import okio.buffer
import okio.sink

/**
 * Validates attachments, makes local copies of them, stores downloaded files
 * and builds the multipart parts used to upload them.
 */
internal class AttachmentUploader(
    private val fileSystem: AttachmentManager,
    private val stringResolver: StringResolver
) {
    /**
     * OkHttp reads the file when the request body is written, not here, so the file must still
     * exist when the upload runs.
     */
    private fun createFileRequestBody(filePath: String, mediaType: String): RequestBody {
        return File(filePath).asRequestBody(mediaType.toMediaType())
    }

    /**
     * Size is checked before extension, so a file that is both too large and of a bad type reports
     * FileTooLarge.
     */
    @Throws(AttachmentUploadException::class)
    private fun validateAttachment(docFile: AttachmentDocument) {
        try {
            if (docFile.length() > MAX_FILE_SIZE) {
                throw FileTooLarge(stringResolver.fileTooLargeMessage(), docFile)
            }
            if (!docFile.isValidExtension) {
                throw InvalidExtension(stringResolver.invalidExtensionMessage(docFile.extension()), docFile)
            }
        } catch (e: AttachmentUploadException) {
            // Without this branch the catch-all below would also catch the two validation errors
            // and replace them with a NetworkException.
            throw e
        } catch (e: Exception) {
            throw NetworkException(stringResolver.uploadErrorMessage())
        }
    }

    @Throws(FileNotFoundException::class)
    fun saveBodyToFile(filename: String, body: ResponseBody): File {
        // Downloads land in the directory that cleanup clears, so saved files last only until
        // cleanup runs.
        val beaconDir = fileSystem.ensureBeaconDir(fileSystem.cacheDir())
        // The name is split at the last dot, so "report.final.pdf" gives prefix "report.final" and
        // suffix ".pdf". A name with no dot gives suffix ".". createTempFile needs a prefix of
        // at least three characters, so a shorter one is padded with underscores.
        val parts = if (filename.contains(".")) {
            listOf(filename.substringBeforeLast("."), filename.substringAfterLast("."))
        } else {
            listOf(filename, "")
        }
        // createTempFile puts a random part between prefix and suffix, so two downloads with the
        // same name do not overwrite each other; for example, "ab.png" gives prefix "ab_" and
        // suffix ".png".
        val downloadedFile = File.createTempFile(parts[0].padEnd(3, '_'), ".${parts[1]}", beaconDir)
        body.source().use { source ->
            downloadedFile.sink().buffer().use { sink ->
                do {
                    // Moves up to 8192 bytes per pass, and emit writes them to the file so the
                    // buffer stays small. A return of -1 marks the end of the stream and ends the
                    // loop.
                    val read = source.read(sink.buffer, 8192)
                    sink.emit()
                } while (read > -1)

                sink.flush()
            }
        }
        
        return downloadedFile
    }

    @Throws(AttachmentUploadException::class)
    suspend fun copyToLocal(originalUri: Uri): Attachment {
        // Resolving and validating come before the copy, outside the try, so validation errors are
        // not caught by the handlers below.
        val docFile = fileSystem.resolveDocumentFile(originalUri)
        validateAttachment(docFile)
        try {
            val localCopyUri = fileSystem.copyToTempFile(originalUri)
            return Attachment(localCopyUri.toString(), docFile)
        } catch (e: RuntimeException) {
            throw NetworkException(stringResolver.uploadErrorMessage())
        } catch (e: IOException) {
            throw NetworkException(stringResolver.uploadErrorMessage())
        }
    }

    suspend fun cleanup() {
        fileSystem.clearBeaconDir()
    }

    /**
     * The Uri's path is opened as a plain file path. A null path or an unreadable document throws
     * FileNotFoundException before any body is built. A non-null fileName replaces the document's
     * own name in the part.
     */
    @Throws(FileNotFoundException::class)
    fun createMultipartPart(
        fileUri: Uri,
        fileName: String?,
        formDataName: String = FORM_DATA_NAME
    ): MultipartBody.Part {
        val docFile = fileSystem.resolveDocumentFile(fileUri)

        val finalName = fileName ?: docFile.nameWithExtension()
        val path = fileUri.path

        if (path == null || !docFile.canRead()) {
            throw FileNotFoundException("Could not read attachment $finalName")
        }
        // toMediaType throws IllegalArgumentException when the document's type is not a valid
        // media type string.
        val mediaType = docFile.type
        val requestFile = createFileRequestBody(path, mediaType)

        return MultipartBody.Part.createFormData(formDataName, finalName, requestFile)
    }

    companion object {
        /**
         * The limit is in bytes and is compared with >, so a file of exactly 10,000,000 bytes is
         * accepted.
         */
        private const val MAX_FILE_SIZE = 10_000_000L
        /**
         * This field name is used when a caller passes no formDataName.
         */
        private const val FORM_DATA_NAME = "attachments[]"
    }
}
