package chat.sync2

import app.chat.ChatMessageSender
import chat.sync.ChatEventRepository
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/**
 * Shows the help bot typing while the chat is being set up: a typing event from the system user,
 * named as the help bot's messages are, under the id that the help bot's next message replaces.
 */
internal class ChatReadStateRepository(
    private val chatEventRepository: ChatEventRepository,
    private val helpBot: ChatMessageSender
) {

    suspend fun markModified(typing: Boolean) {
        if (typing) {
            val event = ChatEventApi(id = HELP_BOT_IS_TYPING_EVENT_ID, type = ChatEventType.isTypingMessage, body = "", user = helpBot.createSystemUser())
            chatEventRepository.storeEvent(event, ChatEventStatus.LOCAL_ONLY)
        } else {
            chatEventRepository.deleteEvent(HELP_BOT_IS_TYPING_EVENT_ID)
        }
    }

    private companion object {
        const val HELP_BOT_IS_TYPING_EVENT_ID = "HELP_BOT_IS_TYPING_EVENT_ID"
    }
}
