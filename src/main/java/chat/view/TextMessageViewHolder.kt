/*
 * Binds a text message row: the text is linkified and its links made tappable, the grouping layout
 * is applied, then the status picks the state. A FAILED message shows the failure text and a
 * failed bubble, and a tap on the root calls failsListener through a throttler. Any other status
 * clears that listener, hides the text and sets the normal bubble, so a recycled holder carries
 * nothing over from its last event.
 */
package chat.view

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.attachments.StringResolver
import app.attachments.Throttler
import app.ui.ext.setGone
import app.ui.ext.show
import beacon.koin.BeaconKoinComponents
import chat.model.TextUiModel
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import org.koin.core.component.inject

internal class TextMessageViewHolder(
    override val containerView: View,
    private val failsListener: (TextUiModel) -> Unit
) : BaseMessageViewHolder<TextUiModel>(containerView), BeaconKoinComponents, LayoutContainer {

    private val viewModel: StringResolver by inject()
    /**
     * Taps on the root of a failed message pass through this throttler, built with 1000L, instead
     * of calling failsListener directly.
     */
    private val clickThrottle = Throttler(1000L)

    override fun bind(event: TextUiModel) {
        containerView.findViewById<AppCompatTextView>(R.id.chatItemMessage).text = event.text.linkifyWithoutFromHtml()
        // LinkMovementMethod makes the links in the linkified text respond to taps.
        containerView.findViewById<AppCompatTextView>(R.id.chatItemMessage).movementMethod = LinkMovementMethod.getInstance()

        bindEvent(event)
    }

    private fun bindEvent(event: TextUiModel) {
        // Only the grouping layout is applied here; the bubble drawable is set afterward by
        // whichever status branch runs.
        setupViewDependingOnPreviousMessage(containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer), event.isPreviousMessageFromSameAuthor)

        when (event.status) {
            ChatEventStatus.FAILED -> bindFailedState(event)
            else -> {
                // Clearing the listener keeps a holder that was last bound to a failed message
                // from sending taps to failsListener.
                containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener(null)
                applyBubbleBackground(event.isPreviousMessageFromSameAuthor)
            }
        }
    }

    private fun bindFailedState(event: TextUiModel) {
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener {
            clickThrottle.throttle { failsListener(event) }
        }

        containerView.findViewById<TextView>(R.id.chatItemStatusText).show()
        containerView.findViewById<TextView>(R.id.chatItemStatusText).setText(viewModel.messageFailedText)

        // Example: a failed message that follows one from the same author gets the normal failed
        // bubble; the first message of a group gets the initial one.
        containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background = ContextCompat.getDrawable(
            containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
            if (event.isPreviousMessageFromSameAuthor) {
                R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
            } else {
                R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
            }
        )
    }

    private fun applyBubbleBackground(isPreviousMessageFromSameAuthor: Boolean) {
        // Hides the failure text a previous failed bind may have left showing, then picks the
        // normal or initial bubble by the same grouping rule.
        containerView.findViewById<TextView>(R.id.chatItemStatusText).setGone()
        containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background = ContextCompat.getDrawable(
            containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
            if (isPreviousMessageFromSameAuthor) {
                R.drawable.hs_beacon_customer_chat_normal_bubble_bg
            } else {
                R.drawable.hs_beacon_customer_chat_initial_bubble_bg
            }
        )
    }

    companion object
}
