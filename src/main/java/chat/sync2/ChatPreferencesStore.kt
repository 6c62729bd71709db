package chat.sync2

import chat.model.AttachmentUiModel
import chat.model.ChatEvent

/** Holds the customer to a number of files a chat, as the contact form does. */
internal class ChatPreferencesStore {

    enum class Result { Allowed, LimitReached }

    fun check(events: List<ChatEvent>): Result =
        if (events.count { it is AttachmentUiModel && it.author.isCustomer() } < MAX_ATTACHMENTS) Result.Allowed else Result.LimitReached

    private companion object {
        const val MAX_ATTACHMENTS = 3
    }
}
