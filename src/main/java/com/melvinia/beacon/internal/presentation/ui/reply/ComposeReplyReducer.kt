/*
 * Keeps the reply being written for one conversation: Open loads its saved draft and clears
 * attachments, Draft saves text for the open conversation, Attach copies a file locally and
 * appends it, and Send sends the given text with the collected attachments and posts the result.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import android.net.Uri
import app.attachments.AttachmentUploader
import app.conversation.SendMessageUseCase
import app.model.Attachment
import app.ui.action.Action
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import drafts.DraftsProvider
import kotlinx.coroutines.launch
import viewmodel.Reducer

/**
 * A reply to a conversation: its draft kept as it is typed, attachments added, and sent.
 */
internal class ComposeReplyReducer(
    private val sendMessageUseCase: SendMessageUseCase,
    private val draftsProvider: DraftsProvider,
    private val attachmentUploader: AttachmentUploader
) : Reducer() {

    data class Open(val conversationId: String) : Action
    data class Draft(val text: String) : Action
    data class Attach(val uri: Uri) : Action
    data class Send(val text: String) : Action
    data class Reply(val conversationId: String, val draft: String, val attachments: List<Attachment>)
    data class AttachmentError(val message: String?)

    /**
     * Set by Open and by each successful Attach; Send leaves it unchanged, so the attachments stay
     * until the next Open.
     */
    private var reply = Reply("", "", emptyList())

    override fun reduce(action: Action) {
        when (action) {
            is Open -> postState(Reply(action.conversationId, draftsProvider.get(action.conversationId), emptyList()).also { reply = it })
            is Draft -> draftsProvider.save(reply.conversationId, action.text)
            is Attach -> scope.launch {
                try {
                    reply = reply.copy(attachments = reply.attachments + attachmentUploader.copyToLocal(action.uri))
                    postState(reply)
                } catch (e: AttachmentUploadException) {
                    // A failed copy leaves reply as it was and posts only the error message.
                    postState(AttachmentError(e.message))
                }
            }
            is Send -> scope.launch { postState(sendMessageUseCase.sendMessage(reply.conversationId, action.text, reply.attachments)) }
        }
    }
}
