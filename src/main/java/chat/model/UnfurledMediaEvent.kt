package chat.model

import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/**
 * The preview of a link sent in the chat: its page's title and description. The neighbour flags
 * say whether the items just before and after it have the same author.
 */
data class UnfurledMediaEvent(
    override val id: String,
    override val author: AssignedAgent,
    val title: String,
    val description: String,
    val isPreviousMessageFromSameAuthor: Boolean,
    val isNextMessageFromSameAuthor: Boolean
) : ChatEvent() {
    override val type: ChatEventType get() = ChatEventType.unfurledMedia
}

/** The link preview, as the customer's link holder names it. */
typealias UnfurledLinkUiModel = UnfurledMediaEvent
