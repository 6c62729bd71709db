/*
 * Sends a reply: it uploads attachments, posts the message, cleans up the uploader and the draft,
 * then subscribes to push if the customer is identified. Any throwable stops the sequence and
 * becomes an error result.
 */
package app.conversation

import app.attachments.AttachmentUploader
import app.beacon.home.IdentifyCustomerUseCase
import app.beacon.remote.BeaconApiService
import drafts.DraftsProvider
import app.model.Attachment
import app.model.SendMessageResponse
import pushnotification.PushRegistrar
import result.SendMessageResult

internal class SendMessageUseCase(
    private val apiClient: BeaconApiService,
    private val attachmentUploaderUseCase: AttachmentUploaderUseCase,
    private val draftsProvider: DraftsProvider,
    private val attachmentHelper: AttachmentUploader,
    private val pushSubscriptionDelegate: PushRegistrar,
    private val identifyCustomerUseCase: IdentifyCustomerUseCase,
) {
    suspend fun sendMessage(conversationId: String, message: String, attachments: List<Attachment>): SendMessageResponse {
        return try {
            // Uploads come first because the reply needs the remote attachments. If an upload
            // fails, nothing is sent and the draft stays.
            val remoteAttachments = attachmentUploaderUseCase.upload(attachments)

            apiClient.sendReply(conversationId, message, remoteAttachments)
            // This runs only after sendReply returns, so a failed send leaves the draft in place.
            clearDraftAfterUpload(conversationId)
            when (identifyCustomerUseCase.identify()) {
                IdentifyCustomerUseCase.IdentifyResult.Identified -> pushSubscriptionDelegate.subscribeToConversation(conversationId)
                else -> {
                    // Do nothing
                }
            }

            SendMessageResult.Success
        } catch (throwable: Throwable) {
            SendMessageResult.Error(throwable)
        }
    }

    private suspend fun clearDraftAfterUpload(conversationId: String) {
        // If cleanup throws, the draft is not cleared.
        attachmentHelper.cleanup()
        clearDraft(conversationId)
    }

    private fun clearDraft(conversationId: String) {
        draftsProvider.clear(conversationId)
    }
}
