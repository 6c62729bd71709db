package chat.sync2

import chat.sync.ChatEventRepository
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.UserApi

/**
 * Shows the help bot typing while the chat is being set up: a typing event from the system user
 * under the id that the help bot's next message replaces (app.chat.ChatMessageSender).
 */
internal class ChatReadStateRepository(private val chatEventRepository: ChatEventRepository) {

    suspend fun markModified(typing: Boolean) {
        if (typing) {
            val bot = UserApi(id = 1L, authorType = AuthorType.system, displayName = null, initials = "", profilePicture = "")
            val event = ChatEventApi(id = HELP_BOT_IS_TYPING_EVENT_ID, type = ChatEventType.isTypingMessage, body = "", user = bot)
            chatEventRepository.storeEvent(event, ChatEventStatus.LOCAL_ONLY)
        } else {
            chatEventRepository.deleteEvent(HELP_BOT_IS_TYPING_EVENT_ID)
        }
    }

    private companion object {
        const val HELP_BOT_IS_TYPING_EVENT_ID = "HELP_BOT_IS_TYPING_EVENT_ID"
    }
}
