/*
 * Turns a picked document into a message event that carries one attachment and queues that event
 * for upload. uploadDocument builds the attachment record from the document and its URI. It then
 * wraps the record in a message event with an empty body and the current user, and enqueues the
 * event with TO_UPLOAD status. Enqueue failures go to the error handler instead of propagating.
 */
package chat.sync2

import android.net.Uri
import app.files.AttachmentDocument
import chat.sync.ChatEventRepository
import chat.sync.ChatIdGenerator
import chat.sync.ChatRepository
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentApi
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.ThumbnailUrl

internal class ChatAttachmentUploader(
    private val chatIdGenerator: ChatIdGenerator,
    private val chatEventRepository: ChatEventRepository,
    private val chatRepository: ChatRepository,
    private val chatErrorHandler: ChatErrorHandler
) {

    /**
     * The attachment gets its own generated id, separate from the event's id. Its size comes from
     * length().
     */
    private fun AttachmentDocument.buildAttachmentApi(fileUri: Uri): ChatAttachmentApi {
        return ChatAttachmentApi(
            chatIdGenerator.generateId(),
            name,
            "",
            length(),
            type,
            ThumbnailUrl(),
            fileUri
        )
    }

    private suspend fun sendEvent(event: ChatEventApi) {
        try {
            // Any Throwable from enqueueing is passed to the error handler rather than propagated
            // from this method.
            chatEventRepository.enqueueEvent(event, ChatEventStatus.TO_UPLOAD)
        } catch (throwable: Throwable) {
            chatErrorHandler.handleChatMissingOrIgnore(throwable)
        }
    }

    /**
     * This only builds the event. Enqueueing happens in sendEvent.
     */
    private suspend fun sendAttachmentEvent(attachmentApi: ChatAttachmentApi): ChatEventApi =
        ChatEventApi(
            id = chatIdGenerator.generateId(),
            type = ChatEventType.message,
            body = "",
            user = chatRepository.fetchUser(),
            attachments = listOf(attachmentApi)
        )

    suspend fun uploadDocument(fileUri: Uri, document: AttachmentDocument) {
        val attachmentApi = document.buildAttachmentApi(fileUri)
        val api = sendAttachmentEvent(attachmentApi)
        sendEvent(api)
    }
}
