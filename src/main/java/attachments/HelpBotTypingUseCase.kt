package attachments

import android.os.Handler
import android.os.Looper
import app.attachments.AttachmentManager
import app.beacon.remote.BeaconApiService
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Downloads the image shown full screen into the app's cache, in the beacon folder that the
 * attachments FileProvider shares as "downloads". The download runs in the background; the
 * callback is called on the main thread once the file is written. A failed download is logged
 * and leaves no partial file.
 */
internal class HelpBotTypingUseCase(
    private val beaconApiService: BeaconApiService,
    private val attachmentManager: AttachmentManager
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mainThread = Handler(Looper.getMainLooper())

    fun downloadImage(url: String, onDownloaded: () -> Unit) {
        if (url.isBlank()) {
            Timber.w("No image address to download")
            return
        }
        scope.launch {
            try {
                download(url)
                mainThread.post { onDownloaded() }
            } catch (throwable: Throwable) {
                Timber.e(throwable, "Error downloading image with url: $url")
            }
        }
    }

    /** Writes the file at [url] to the cache's beacon folder, under the URL's file name. */
    suspend fun download(url: String): File {
        val folder = attachmentManager.ensureBeaconDir(attachmentManager.cacheDir())
        val file = File(folder, fileNameOf(url))
        try {
            beaconApiService.downloadFile(url).use { body ->
                file.outputStream().use { output -> body.byteStream().copyTo(output) }
            }
        } catch (throwable: Throwable) {
            file.delete()
            throw throwable
        }
        return file
    }

    /** The URL's last path segment without query or fragment, or a made-up name when it has none. */
    private fun fileNameOf(url: String): String {
        val lastSegment = url.substringBefore('#').substringBefore('?').substringAfterLast('/')
        return lastSegment.ifBlank { "image_${System.currentTimeMillis()}" }
    }
}
