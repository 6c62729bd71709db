/*
 * Provides the DiffUtil callback that tells ChatAdapter which chat events are the same row and
 * whether a row needs rebinding.
 */
package chat.view

import androidx.recyclerview.widget.DiffUtil
import chat.model.ChatEvent

object ChatEventDiff {

    val itemCallback: DiffUtil.ItemCallback<ChatEvent> = object : DiffUtil.ItemCallback<ChatEvent>() {

        override fun areItemsTheSame(oldChatEventUi: ChatEvent, newChatEventUi: ChatEvent): Boolean {
            // Matching an old message to a new typing event makes DiffUtil update that row in
            // place, instead of removing one row and inserting another.
            return oldChatEventUi.id == newChatEventUi.id ||
                    (oldChatEventUi.isMessageEvent() && newChatEventUi.isTypingEvent())
        }

        override fun areContentsTheSame(oldEvent: ChatEvent, newEvent: ChatEvent): Boolean {
            return oldEvent.areContentsTheSame(newEvent)
        }
    }
}
