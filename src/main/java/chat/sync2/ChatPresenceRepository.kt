package chat.sync2

import chat.sync.ChatRepository
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService

/** Tells the agent whether the customer is typing. */
internal class ChatPresenceRepository(
    chatRepository: ChatRepository,
    private val pusherService: ChatEventSynchronizerService
) {
    suspend fun start(typing: Boolean) {
        pusherService.customerTyping(typing)
    }
}
