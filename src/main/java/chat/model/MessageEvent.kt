package chat.model

import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/**
 * A text item: a message ([ChatEventType.message]), the author's typing indicator
 * ([ChatEventType.isTypingMessage], whose text is not shown) or a line item such as "Anna joined
 * the chat" ([ChatEventType.lineItem]). The neighbour flags say whether the items just before and
 * after it in the transcript have the same author, which decides the bubble's shape.
 */
data class MessageEvent(
    override val id: String,
    override val type: ChatEventType,
    override val author: AssignedAgent,
    val text: String,
    val status: ChatEventStatus,
    val isPreviousMessageFromSameAuthor: Boolean,
    val isNextMessageFromSameAuthor: Boolean
) : ChatEvent() {

    fun isFromCustomer(): Boolean = author.isCustomer()
}

/** The text item, as the customer message and line item holders name it. */
typealias TextUiModel = MessageEvent
