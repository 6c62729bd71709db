package chat.model

import android.net.Uri
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.extensions.imageUrlExtension
import com.melvinia.beacon.internal.presentation.extensions.isGif

/**
 * A file sent in the chat. [status] is the event's way to the server (a customer's upload can
 * fail); [attachmentStatus] is whether an agent's file is being downloaded to this device.
 * [localUri] is the customer's own copy while it has one (kept as a string so the item stays
 * Serializable); the image is drawn from it rather than from [url].
 */
data class AttachmentUiModel(
    override val id: String,
    override val author: AssignedAgent,
    val fileName: String,
    val url: String,
    val mimeType: String,
    val localUri: String?,
    val status: ChatEventStatus,
    val attachmentStatus: ChatAttachmentStatus,
    val isPreviousMessageFromSameAuthor: Boolean,
    val isNextMessageFromSameAuthor: Boolean
) : ChatEvent() {

    override val type: ChatEventType get() = ChatEventType.attachment

    val uri: Uri? get() = localUri?.let(Uri::parse)

    /** By the MIME type, or by the file name's extension when the type is not given. */
    val isGif: Boolean
        get() = mimeType.equals(GIF_MIME_TYPE, ignoreCase = true) ||
                (mimeType.isBlank() && fileName.imageUrlExtension()?.isGif() == true)

    /** Images are shown in the transcript; other files as their name. */
    fun isImage(): Boolean = if (mimeType.isBlank()) {
        fileName.imageUrlExtension() in IMAGE_EXTENSIONS
    } else {
        mimeType.startsWith(IMAGE_MIME_PREFIX, ignoreCase = true)
    }

    private companion object {
        const val GIF_MIME_TYPE = "image/gif"
        const val IMAGE_MIME_PREFIX = "image/"
        val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
    }
}
