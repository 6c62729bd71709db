/*
 * Fetches the attachment's body from the API, then copies it on the IO dispatcher into a file in
 * the manager's directory; any exception other than cancellation is logged and becomes Failure.
 */
package download

import app.attachments.AttachmentManager
import app.beacon.remote.BeaconApiService
import chat.model.AttachmentUiModel
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/** Downloads a chat attachment into the app's files, for the user to open. */
internal class ChatRetryPolicy(
    private val attachmentManager: AttachmentManager,
    private val api: BeaconApiService
) {
    sealed class Result {
        data class Success(val file: File) : Result()
        object Failure : Result()
    }

    suspend fun run(attachment: AttachmentUiModel): Result = try {
        val body = api.downloadFile(attachment.url)
        withContext(Dispatchers.IO) {
            // Only the last path segment of the name is kept, so "docs/a.pdf" is written as a.pdf
            // in that directory.
            val file = File(attachmentManager.ensureBeaconDir(), File(attachment.fileName).name)
            body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            Result.Success(file)
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the caller is not turned into a Failure.
        throw e
    } catch (e: Exception) {
        Timber.e(e, "Couldn't download ${attachment.fileName}")
        Result.Failure
    }
}
