package chat

import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import java.io.File

/** One-off things ChatReducer asks the chat screen to do or show. */
sealed class ChatEffect {
    object MessageSent : ChatEffect()
    object ShowUploadingAttachment : ChatEffect()
    object AttachmentUploaded : ChatEffect()
    data class AttachmentError(val error: AttachmentUploadException) : ChatEffect()
    data class AttachmentDownloaded(val file: File) : ChatEffect()
    object DownloadFailed : ChatEffect()
    /** The attachment limit allows another: open the file picker. */
    object Attach : ChatEffect()
    /** The attachment limit is reached. */
    object Error : ChatEffect()
    object NoAgents : ChatEffect()
    /** Ask whether to end or hide the running chat. */
    object Close : ChatEffect()
    /** A chat is being created: ask the user to wait. */
    object Hold : ChatEffect()
    object Exit : ChatEffect()
}
