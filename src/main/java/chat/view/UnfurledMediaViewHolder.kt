/*
 * Binds an UnfurledMediaEvent's title and description into a bubble whose background depends on
 * whether neighbouring messages share its author. The previous-author flag goes to the base
 * class's setupViewDependingOnPreviousMessage. That method picks between the middle styler and a
 * styler that sets the initial background.
 */
package chat.view

import android.view.View
import androidx.core.content.ContextCompat
import chat.model.UnfurledMediaEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_unfurled_media.*

internal class UnfurledMediaViewHolder(override val containerView: View) :
        BaseMessageViewHolder<UnfurledMediaEvent>(containerView),
        LayoutContainer {

    override fun bind(event: UnfurledMediaEvent) {
        chatItemUnfurledTitle.text = event.title
        chatItemUnfurledDescription.text = event.description
        bindUnfurledLayout(event.isPreviousMessageFromSameAuthor, event.isNextMessageFromSameAuthor)
    }

    private fun bindUnfurledLayout(
            isPreviousMessageFromSameAuthor: Boolean,
            isNextMessageFromSameAuthor: Boolean
    ) {
        setupViewDependingOnPreviousMessage(
                chatItemRootContainer,
                isPreviousMessageFromSameAuthor,
                { styleMiddleBubble(isNextMessageFromSameAuthor) },
                {
                    // Here the initial background is used whatever the next-author flag is.
                    // ChatMessageViewHolder instead switches to the normal background for a lone
                    // message.
                    chatItemBubble.background = ContextCompat.getDrawable(
                        chatItemRootContainer.context,
                        R.drawable.hs_beacon_agent_chat_initial_bubble_bg
                    )
                }
        )
    }

    private fun styleMiddleBubble(isNextMessageFromSameAuthor: Boolean) {
        // A following message from the same author selects the middle background; otherwise, the
        // normal background marks the end of the run.
        if (isNextMessageFromSameAuthor) {
            chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_middle_bubble_bg
            )
        } else {
            chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
    }
}
