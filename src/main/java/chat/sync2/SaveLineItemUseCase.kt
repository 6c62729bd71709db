package chat.sync2

import chat.sync.ChatEventRepository
import chat.sync.ChatIdGenerator
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/** Adds a line item (such as "Anna joined the chat" or "Chat ended") to the transcript, on this device only. */
internal class SaveLineItemUseCase(
    private val chatIdGenerator: ChatIdGenerator,
    private val chatEventRepository: ChatEventRepository
) {
    suspend fun save(text: String) {
        val event = ChatEventApi(
            id = chatIdGenerator.generateId(),
            type = ChatEventType.lineItem,
            body = text,
            user = null
        )
        chatEventRepository.storeEvent(event, ChatEventStatus.LOCAL_ONLY)
    }
}
