/*
 * Renders an agent's file attachment in the chat list: it shows the file name, opens the
 * attachment on tap and switches between a downloading and an idle look based on the attachment's
 * status. Taps go through the holder's single Throttler before the open callback runs. The bubble
 * shape and avatar depend on whether the neighbouring messages come from the same author. Each
 * bind resets the listener, status and avatar, so a recycled view carries nothing over from the
 * previous item.
 */
package chat.view

import android.view.View
import androidx.core.content.ContextCompat
import app.attachments.Throttler
import chat.model.AttachmentUiModel
import app.ui.ext.setGone
import app.ui.ext.setInvisible
import app.ui.ext.show
import beacon.koin.BeaconKoinComponents
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_attachment_generic.view.*

internal class AttachmentViewHolder(
    override val containerView: View,
    private val onOpenAttachment: (AttachmentUiModel) -> Unit,
    private val throttler: Throttler = Throttler()
) : BaseMessageViewHolder<AttachmentUiModel>(containerView), BeaconKoinComponents,
    LayoutContainer {

    override fun bind(event: AttachmentUiModel) {
        with(containerView) {
            attachmentName.text = event.fileName
            attachmentName.setOnClickListener {
                // The listener is replaced on every bind, so a recycled view opens the current
                // item and not the one it showed before.
                onAttachmentClicked(event, it)
            }
            updateStatus(event.attachmentStatus)
            bindAvatar(event)
        }
    }

    private fun onAttachmentClicked(event: AttachmentUiModel, view: View) {
        // One Throttler instance lives for the whole holder, so its state carries over across
        // binds of different items.
        throttler.throttle {
            onOpenAttachment(event)
        }
    }

    private fun applyBubbleBackground(isNextMessageFromSameAuthor: Boolean) {
        with(containerView) {
            // Only called for a message that follows one from the same author, so the avatar is
            // hidden and only the first message of a run shows it.
            chatItemAuthorAvatar.setInvisible()

            // Next message from the same author gives the middle bubble; otherwise this is the
            // last of the run and gets the normal bubble.
            val bubbleDrawableId = if (isNextMessageFromSameAuthor) {
                R.drawable.hs_beacon_agent_chat_middle_bubble_bg
            } else {
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            }

            chatItemBubble.background = ContextCompat.getDrawable(
                chatItemRootContainer.context, bubbleDrawableId
            )
        }
    }

    private fun bindAvatar(event: AttachmentUiModel) {
        with(containerView) {
            // No previous message from the same author means this item starts a run, so it gets
            // the initial bubble and a visible avatar.
            setupViewDependingOnPreviousMessage(
                container = chatItemRootContainer, isPreviousMessageFromSameAuthor = event.isPreviousMessageFromSameAuthor,
                withPrevious = {
                    applyBubbleBackground(event.isNextMessageFromSameAuthor)
                },
                withoutPrevious = {
                    chatItemBubble.background = ContextCompat.getDrawable(
                        chatItemRootContainer.context,
                        R.drawable.hs_beacon_agent_chat_initial_bubble_bg
                    )
                    chatItemAuthorAvatar.renderAvatarOrInitials(
                        event.author.photoUrl, event.author.initials
                    )
                    chatItemAuthorAvatar.show()
                }
            )
        }
    }

    private fun showDownloadingState() {
        with(containerView) {
            // A disabled view does not deliver click events, so the name can't be tapped while the
            // file downloads.
            attachmentName.isEnabled = false
            attachmentIcon.setInvisible()
            downloadingAttachmentLoader.show()
        }
    }

    private fun showIdleState() {
        with(containerView) {
            attachmentName.isEnabled = true
            attachmentIcon.show()
            downloadingAttachmentLoader.setGone()
        }
    }

    private fun updateStatus(attachmentStatus: ChatAttachmentStatus) {
        // Only Downloading shows the loader, and any other status falls back to the idle look.
        when (attachmentStatus) {
            ChatAttachmentStatus.Downloading -> showDownloadingState()
            else -> showIdleState()
        }
    }
}
