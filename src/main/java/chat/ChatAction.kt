package chat

import android.net.Uri
import app.chat.ChatStateViewModel.ChatUiState
import chat.model.AttachmentUiModel
import com.melvinia.beacon.internal.data.local.db.ChatEventDao

/**
 * What the chat screen asks of ChatReducer: the user's taps and typing, and the updates that the
 * chat's store and state feed back into it.
 */
internal sealed class ChatAction {
    data class StartAction(val fromBack: Boolean = false) : ChatAction()
    data class StateUpdate(val update: ChatUiState) : ChatAction()
    data class MessagesLoaded(val messages: List<ChatEventDao.EventFull>) : ChatAction()
    data class SendAttachment(val uri: Uri) : ChatAction()
    data class Back(val fromBack: Boolean) : ChatAction()
    object CheckLimit : ChatAction()
    data class Start(val message: String) : ChatAction()
    /** Opens an agent's attachment. */
    data class Attachment(val model: AttachmentUiModel) : ChatAction()
    data class SendPending(val id: String) : ChatAction()
    data class Retry(val id: String) : ChatAction()
    object Typing : ChatAction()
    object StopTyping : ChatAction()
    /** Ends the chat (the end-chat dialog's End). */
    object Close : ChatAction()
    /** Leaves the screen with the chat still running (the end-chat dialog's Hide). */
    object Leave : ChatAction()
    data class Submit(val email: String) : ChatAction()
    object Finish : ChatAction()
}
