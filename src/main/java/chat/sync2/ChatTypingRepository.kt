package chat.sync2

import app.chat.ChatStateViewModel
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import timber.log.Timber

/**
 * Ends the running chat at the user's request: the server is told, and the chat finishes as ended
 * by the user, with or without an assigned agent.
 */
internal class ChatTypingRepository(
    private val chatStateViewModel: ChatStateViewModel,
    private val chatApiClient: ChatApiClient
) {
    suspend fun endChat() {
        if (!chatStateViewModel.isActive()) return
        try {
            chatApiClient.endChat()
        } catch (e: Throwable) {
            Timber.w(e, "Couldn't end the chat on the server")
        }
        chatStateViewModel.finish(
            if (chatStateViewModel.isStarted()) ChatStateViewModel.EndReason.USER_END_CHAT
            else ChatStateViewModel.EndReason.USER_END_CHAT_UNASSIGNED
        )
    }
}
