/*
 * Loads a conversation's threads and posts them as a Threads state for the list, then marks each
 * unread thread read; downloads an attachment, saves it to a file and posts either the file or an
 * error, all in coroutines on the reducer's scope.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import app.attachments.AttachmentUploader
import app.beacon.remote.BeaconApiService
import app.conversation.MarkThreadReadUseCase
import app.conversation2.ConversationAdapterItem
import app.conversation2.ViewEvent
import app.ui.action.Action
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import kotlinx.coroutines.launch
import network.BeaconRepository
import viewmodel.Reducer

/**
 * A conversation's threads, marked read once shown; an attachment is downloaded and then opened.
 */
internal class ConversationReducer(
    private val conversationLoader: BeaconRepository,
    private val apiClient: BeaconApiService,
    private val markThreadReadUseCase: MarkThreadReadUseCase,
    private val attachmentUploader: AttachmentUploader
) : Reducer() {

    data class Open(val conversationId: String) : Action
    data class Download(val attachment: BeaconAttachment, val conversationId: String) : Action
    /**
     * A posted state, not an action: keeps the conversation id with the list items built from the
     * threads.
     */
    data class Threads(val conversationId: String, val items: List<ConversationAdapterItem>)

    override fun reduce(action: Action) {
        when (action) {
            is Open -> scope.launch {
                val threads = conversationLoader.getConversationThreads(action.conversationId, 1).items
                postState(Threads(action.conversationId, threads.map { ConversationAdapterItem.Thread(it) }))
                // Runs after the list is posted, one unread thread at a time; the posted items
                // keep the read flags as loaded.
                threads.filter { !it.isRead }.forEach { markThreadReadUseCase.markThreadRead(action.conversationId, it.id) }
            }
            is Download -> scope.launch {
                postState(ViewEvent.DownloadingThreadAttachment(action.attachment.filename))
                postState(
                    try {
                        val body = apiClient.downloadAttachment(action.conversationId, action.attachment.id)
                        ViewEvent.ShowDownloadedFile(attachmentUploader.saveBodyToFile(action.attachment.filename, body))
                    } catch (e: Exception) {
                        ViewEvent.DownloadAttachmentError(action.attachment.filename)
                    }
                )
            }
        }
    }
}
