/*
 * Binds an image attachment row in the chat: bind wires taps on the image to onImageTap, loads the
 * picture through ImageLoader, then styles the row by upload status. Loading prefers uri over url,
 * and isGif picks the GIF or still-image variant. The whole row is made visible from the loader's
 * success callback. A FAILED status shows the failure text and a failed bubble drawable, and makes
 * a tap on the root hand the event to attachmentUploadFailsListener. Any other status undoes all
 * three, which matters because one holder is rebound to many events.
 */
package chat.view

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.attachments.ImageLoader
import app.attachments.StringResolver
import app.ui.ext.setGone
import app.ui.ext.show
import beacon.koin.BeaconKoinComponents
import chat.model.AttachmentUiModel
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import org.koin.core.component.inject

internal class ImageMessageViewHolder(
    override val containerView: View,
    private val attachmentUploadFailsListener: (AttachmentUiModel) -> Unit,
    private val onImageTap: (String, View) -> Unit
) : BaseMessageViewHolder<AttachmentUiModel>(containerView), BeaconKoinComponents,
    LayoutContainer {

    /**
     * Supplies the failure text shown under a failed upload; Koin's inject() is lazy, so it is
     * resolved on first use in updateStatusText.
     */
    private val viewModel: StringResolver by inject()

    /**
     * Read once at construction, before any bind can swap in a failed drawable, so it keeps the
     * background the inflated layout gave the bubble.
     */
    private val layoutBubbleBackground =
        containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background

    override fun bind(event: AttachmentUiModel) {
        // Each bind replaces the previous listener, so a tap reports the url of the event bound
        // last, along with the tapped image view itself.
        containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).setOnClickListener {
            onImageTap(event.url, containerView.findViewById<ImageView>(R.id.chatItemImageCustomer))
        }
        containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).clipToOutline = true
        // The file name serves as the accessibility description of the image.
        containerView.findViewById<ImageView>(R.id.chatItemImageCustomer).contentDescription = event.fileName

        bindImage(event)

        // Example: status FAILED goes to bindEvent, which shows the failure text and the failed
        // bubble; any other value goes to bindStatus, which hides the text and restores the
        // layout's bubble.
        when (event.status) {
            ChatEventStatus.FAILED -> bindEvent(event)
            else -> bindStatus(event)
        }
    }

    private fun bindImage(event: AttachmentUiModel) {
        // A non-null uri wins over url, so an attachment carrying both is loaded from the uri.
        if (event.uri != null) {
            displayImage(event, event.uri!!)
        } else {
            loadImageFromUrl(event)
        }
    }

    private fun loadImageFromUrl(event: AttachmentUiModel) {
        // Both branches build a fresh ImageLoader around the image view and report back through
        // onSuccessLoadingImage.
        if (event.isGif) {
            ImageLoader(containerView.findViewById<ImageView>(R.id.chatItemImageCustomer)).loadGifFromUrl(
                event.url,
                this::onSuccessLoadingImage
            )
        } else {
            ImageLoader(containerView.findViewById<ImageView>(R.id.chatItemImageCustomer)).loadImageFromUrl(
                event.url,
                this::onSuccessLoadingImage
            )
        }
    }

    private fun bindStatus(event: AttachmentUiModel) {
        containerView.findViewById<TextView>(R.id.chatItemStatusText).setGone()
        applyBubbleState(event)
    }

    /**
     * Failed state: a tap anywhere on the root container passes this event to the upload-failure
     * listener, and the failure text and failed bubble are applied.
     */
    private fun bindEvent(event: AttachmentUiModel) {
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener {
            attachmentUploadFailsListener(event)
        }
        updateStatusText()
        applyBubbleStyle(event)
    }

    private fun displayImage(event: AttachmentUiModel, uri: Uri) {
        // Same GIF-or-still choice as loadImageFromUrl, but the source is the uri.
        if (event.isGif) {
            ImageLoader(containerView.findViewById<ImageView>(R.id.chatItemImageCustomer)).loadGifFromUri(
                uri,
                this::onSuccessLoadingImage
            )
        } else {
            ImageLoader(containerView.findViewById<ImageView>(R.id.chatItemImageCustomer)).loadImageFromUri(
                uri,
                this::onSuccessLoadingImage
            )
        }
    }

    /**
     * Loader success callback: makes the whole row visible once an image has loaded, whether it
     * came from the uri or the url.
     */
    private fun onSuccessLoadingImage() {
        itemView.show()
    }

    private fun updateStatusText() {
        containerView.findViewById<TextView>(R.id.chatItemStatusText).setText(viewModel.attachmentUploadFailedText)
        containerView.findViewById<TextView>(R.id.chatItemStatusText).show()
    }

    private fun applyBubbleStyle(event: AttachmentUiModel) {
        // The failed drawable follows grouping: the normal variant when the previous message has
        // the same author, the initial variant when this message starts a new group.
        setupViewDependingOnPreviousMessage(containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer), event.isPreviousMessageFromSameAuthor,
            withPrevious = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context, R.drawable
                            .hs_beacon_customer_chat_normal_bubble_failed_bg
                    )
            }, withoutPrevious = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context, R.drawable
                            .hs_beacon_customer_chat_initial_bubble_failed_bg
                    )
            })
    }

    /**
     * Empty lambdas apply only the shared grouping layout. The bubble background goes back to the
     * one the layout gave it, and root taps no longer reach the retry listener.
     */
    private fun applyBubbleState(event: AttachmentUiModel) {
        containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background = layoutBubbleBackground
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener(null)
        setupViewDependingOnPreviousMessage(containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer), event.isPreviousMessageFromSameAuthor,
            withPrevious = {}, withoutPrevious = {})
    }
}
