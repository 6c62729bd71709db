package chat.model

import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import java.io.Serializable

/**
 * One item of the chat transcript as the list shows it. Serializable, because the chat's view
 * state keeps its events when it is saved.
 */
sealed class ChatEvent : Serializable {
    abstract val id: String
    abstract val type: ChatEventType
    abstract val author: AssignedAgent

    fun isMessageEvent(): Boolean = type == ChatEventType.message

    fun isTypingEvent(): Boolean = type == ChatEventType.isTypingMessage

    /** Items are plain data, so equal data means nothing to redraw. */
    fun areContentsTheSame(other: ChatEvent): Boolean = this == other
}
