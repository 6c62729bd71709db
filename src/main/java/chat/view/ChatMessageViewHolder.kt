/*
 * Binds one MessageEvent to a row that shows either the message text or an animated typing
 * indicator, plus the author's name and avatar. bind runs the content, author and bubble steps in
 * that order, so the bubble styling can override the name and avatar visibility that bindAuthor
 * set. Customer messages keep a shown avatar and a zero top margin. Other authors get a bubble
 * background chosen from whether the previous and next messages share the author. Both branches of
 * each step set visibility, because the same views are reused across rows.
 */
package chat.view

import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.content.ContextCompat
import app.ui.ext.loadAnimatedVector
import app.ui.ext.setGone
import app.ui.ext.setInvisible
import app.ui.ext.setMarginsDp
import app.ui.ext.show
import app.ui.ext.stopAnimation
import chat.model.AssignedAgent
import chat.model.MessageEvent
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_message.*

/**
 * ViewHolder that renders a chat message, or a typing indicator while the author is typing.
 */
internal class ChatMessageViewHolder(override val containerView: View) :
        BaseMessageViewHolder<MessageEvent>(containerView),
        LayoutContainer {

    override fun bind(event: MessageEvent) {
        // A typing event hides the text and plays the dots drawable, with true passed to
        // loadAnimatedVector. Any other type stops the dots and shows the text.
        if (event.type == ChatEventType.isTypingMessage) {
            showTypingIndicator()
        } else {
            showMessage(event.text)
        }
        bindAuthor(event.author)
        bindMessageActions(event)
    }

    private fun showTypingIndicator() {
        chatItemMessage.setGone()
        chatItemLoadingDots.show()
        chatItemLoadingDots.loadAnimatedVector(R.drawable.hs_beacon_loading_dots, true)
    }

    // ChatAdapter calls this when the row is recycled.
    fun showLoadingDots() {
        chatItemLoadingDots.stopAnimation(true)
    }

    private fun showMessage(body: String?) {
        chatItemLoadingDots.stopAnimation(true)
        chatItemMessage.show()
        // The text is linkified and given LinkMovementMethod so that links in the message respond
        // to taps.
        chatItemMessage.text = body.linkifyWithoutFromHtml()
        chatItemMessage.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun bindAuthor(author: AssignedAgent) {
        // Non-customers get their first name, if it is not empty, and initials only. Customers get
        // no name, and their avatar is rendered from the photo URL and the initials.
        if (author.isNotCustomer()) {
            bindAuthorName(author)
        } else {
            chatItemAuthorName.setGone()
            chatItemAuthorAvatar.renderAvatarOrInitials(author.photoUrl, author.initials)
        }
    }

    private fun bindAuthorName(author: AssignedAgent) {
        if (author.firstName.isNullOrEmpty()) {
            chatItemAuthorName.setGone()
        } else {
            chatItemAuthorName.show()
            chatItemAuthorName.text = author.firstName
        }
        chatItemAuthorAvatar.renderInitials(author.initials)
    }

    private fun bindMessageActions(event: MessageEvent) {
        if (event.isFromCustomer()) {
            chatItemAuthorAvatar.show()
            chatItemRootContainer.setMarginsDp(topDp = 0)
        } else {
            // Hands the previous-same-author flag to the base class along with two stylers, one
            // for the middle of a run and one for its start. The base class decides which of them
            // runs.
            setupViewDependingOnPreviousMessage(
                    chatItemRootContainer,
                    event.isPreviousMessageFromSameAuthor,
                    { styleMiddleBubble(event.isNextMessageFromSameAuthor) },
                    { styleBubble(event.isNextMessageFromSameAuthor) }
            )
        }
    }

    private fun styleBubble(isNextMessageFromSameAuthor: Boolean) {
        // If the next message is from the same author, the initial background is used; for a lone
        // message the normal one is used. The avatar is shown in both cases.
        if (isNextMessageFromSameAuthor) {
            chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_initial_bubble_bg
            )
        } else {
            chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
        chatItemAuthorAvatar.show()
    }

    private fun styleMiddleBubble(isNextMessageFromSameAuthor: Boolean) {
        chatItemAuthorName.setGone()
        chatItemAuthorAvatar.setInvisible()
        // Inside a run, the name is hidden and the avatar is made invisible. The middle background
        // is used while the run continues, and the normal one on the run's last message.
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
