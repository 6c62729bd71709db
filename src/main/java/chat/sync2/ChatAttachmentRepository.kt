package chat.sync2

import chat.sync.ChatEventMapper
import chat.sync.ChatEventRepository
import chat.sync.ChatTimeSource

/** Sends what the customer wrote before the chat existed, once it has been created. */
internal class ChatAttachmentRepository(
    private val chatEventRepo: ChatEventRepository,
    timeSource: ChatTimeSource,
    chatEventMapper: ChatEventMapper
) {
    suspend fun sendWaitingEvents() {
        chatEventRepo.loadWaitingEvents().forEach { chatEventRepo.sendEventWithAuthor(it.id) }
    }
}
