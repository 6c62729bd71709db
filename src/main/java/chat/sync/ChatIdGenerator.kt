package chat.sync

/** Makes the ids of new chats and chat events. */
interface ChatIdGenerator {
    fun generateId(): String
}
