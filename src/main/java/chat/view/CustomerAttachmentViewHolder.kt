/*
 * Shows a customer's non-image attachment as a file name inside a chat bubble, with a failed look
 * or a link look chosen from the event's status. bind sets the name first, then takes one of two
 * paths. On FAILED, a tap anywhere on the row reports the attachment through
 * attachmentUploadFailsListener, a failed-upload text appears and failed bubbles are used. Any
 * other status hides that text, drops the row's click, and makes the name a link that calls
 * onOpenAttachment through the throttler. Both paths pick the bubble through
 * setupViewDependingOnPreviousMessage, so the top margin and drawable follow whether the previous
 * message shares the author.
 */
package chat.view

import android.view.View
import androidx.core.content.ContextCompat
import app.attachments.StringResolver
import app.attachments.Throttler
import app.ui.ext.setGone
import app.ui.ext.show
import beacon.koin.BeaconKoinComponents
import chat.model.AttachmentUiModel
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_chat_item_customer_attachment_generic.*
import org.koin.core.component.inject

internal class CustomerAttachmentViewHolder(
  override val containerView: View,
  private val onOpenAttachment: (AttachmentUiModel) -> Unit,
  private val attachmentUploadFailsListener: (AttachmentUiModel) -> Unit,
  private val throttler: Throttler = Throttler()
) : BaseMessageViewHolder<AttachmentUiModel>(containerView),
  BeaconKoinComponents,
  LayoutContainer {

  /**
   * Resolved lazily through Koin and used only for the failed-upload status text.
   */
  private val ui: StringResolver by inject()

  /**
   * With the same author as the previous message, the row gets the normal failed bubble and the
   * smaller top margin; otherwise it gets the initial failed bubble and the larger margin.
   */
  private fun AttachmentUiModel.bindFailedBubble() {
        setupViewDependingOnPreviousMessage(
            chatItemRootContainer,
            isPreviousMessageFromSameAuthor,
            {
                chatItemBubble.background =
                    ContextCompat.getDrawable(
                        chatItemRootContainer.context,
                        R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
                    )
            },
            {
                chatItemBubble.background =
                    ContextCompat.getDrawable(
                        chatItemRootContainer.context,
                        R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
                    )
            }
        )
  }

  private fun AttachmentUiModel.bindFailedState() {
        // A tap on the whole row reports the failed attachment; bindLinkState removes this
        // listener when a recycled holder is rebound to a non-failed item.
        chatItemRootContainer.setOnClickListener {
            attachmentUploadFailsListener(
                this
            )
        }

        // The header color replaces the link color, which a recycled holder may still carry from
        // an earlier link binding.
        attachmentName.setTextColor(
            ContextCompat.getColor(
                chatItemRootContainer.context,
                R.color.hs_beacon_chat_end_text_header_color
            )
        )

        bindStatusText()
        this.bindFailedBubble()
  }

  private fun AttachmentUiModel.bindNormalBubble() {
        setupViewDependingOnPreviousMessage(
            chatItemRootContainer,
            isPreviousMessageFromSameAuthor,
            {
                chatItemBubble.background =
                    ContextCompat.getDrawable(
                        chatItemRootContainer.context,
                        R.drawable.hs_beacon_customer_chat_normal_bubble_bg
                    )
            },
            {
                chatItemBubble.background =
                    ContextCompat.getDrawable(
                        chatItemRootContainer.context,
                        R.drawable.hs_beacon_customer_chat_initial_bubble_bg
                    )
            }
        )
  }

  private fun AttachmentUiModel.bindLinkState() {
    chatItemStatusText.setGone()
    // Removes the failure listener that an earlier FAILED binding may have left, so a recycled row
    // stops reporting a failure.
    chatItemRootContainer.setOnClickListener(null)

    attachmentName.setOnClickListener {
      throttler.throttle {
        onOpenAttachment(this)
      }
    }

    attachmentName.setTextColor(
      ContextCompat.getColor(
        chatItemRootContainer.context,
        R.color.hs_beacon_text_link_color
      )
    )

    this.bindNormalBubble()
  }

  override fun bind(
    event: AttachmentUiModel
  ) {
    with(event) {
      attachmentName.text = fileName
      // Only FAILED gets the failed look; every other status is shown as an openable link.
      when (status) {
        ChatEventStatus.FAILED -> {
          this.bindFailedState()
        }
        else -> {
          this.bindLinkState()
        }
      }
    }
  }

  /**
   * The text is set and shown again on each failed bind, because the link state hides this view on
   * recycled holders.
   */
  private fun bindStatusText() {
    chatItemStatusText.text = ui.attachmentUploadFailedText
    chatItemStatusText.show()
  }

}
