/*
 * Queues typed text as a chat message event for the current user. Blank text is dropped with a
 * warning. Otherwise the text is trimmed and enqueued under the caller's status, except that a
 * TO_UPLOAD message is held as WAITING_CHAT_CREATION while no chat id is stored.
 */
package chat.sync2

import chat.sync.ChatDatastore
import chat.sync.ChatEventRepository
import chat.sync.ChatIdGenerator
import chat.sync.ChatRepository
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import timber.log.Timber

internal class ChatMessageSender(
    private val chatIdGenerator: ChatIdGenerator,
    private val chatDatastore: ChatDatastore,
    private val chatEventRepository: ChatEventRepository,
    private val chatRepository: ChatRepository,
    private val chatErrorHandler: ChatErrorHandler
) {

    // A chat has to be created first when no chat id is stored yet
    private fun needsChatCreation(status: ChatEventStatus): Boolean {
        return status == ChatEventStatus.TO_UPLOAD && chatDatastore.getChatId().isEmpty()
    }

    suspend fun sendMessage(message: String, messageStatus: ChatEventStatus = ChatEventStatus.TO_UPLOAD) {
        val isMessageBlank = message.isBlank()

        // Text made only of whitespace counts as blank, so a message of three spaces is never
        // enqueued.
        if (isMessageBlank) {
            Timber.w("Message is empty. Chat event not sent!")
            return
        }

        val eventId = chatIdGenerator.generateId()

        // For example, a TO_UPLOAD message with an empty stored chat id becomes
        // WAITING_CHAT_CREATION. A TO_UPLOAD message with a stored id, or any other status, passes
        // through unchanged.
        val status = when {
            needsChatCreation(messageStatus) -> ChatEventStatus.WAITING_CHAT_CREATION
            else -> messageStatus
        }

        val eventApi = ChatEventApi(
            id = eventId,
            type = ChatEventType.message,
            body = message.trim(),
            user = chatRepository.fetchUser()
        )

        // Enqueue failures go to the error handler and are not rethrown from here.
        try {
            chatEventRepository.enqueueEvent(eventApi, status)
        } catch (throwable: Throwable) {
            chatErrorHandler.handleChatMissingOrIgnore(throwable)
        }
    }
}
