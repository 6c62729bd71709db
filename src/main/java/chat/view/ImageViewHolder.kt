/*
 * Renders an agent's image attachment and loads it into the item's image view, with a downloading
 * panel while loading and a tap-to-retry error panel on failure. Bind stores the item, sets the
 * labels and avatar, and picks the GIF or plain loader. Both loaders report to the same three
 * callbacks, which toggle the two panels. A retry reloads the stored item's URL with the plain
 * loader.
 */
package chat.view

import android.view.View
import app.attachments.ImageLoader
import app.attachments.StringResolver
import chat.model.AttachmentUiModel
import app.ui.ext.setGone
import app.ui.ext.setInvisible
import app.ui.ext.show
import beacon.koin.BeaconKoinComponents
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_attachment_image.view.*
import org.koin.core.component.inject

internal class ImageViewHolder(
    override val containerView: View,
    private val onImageTap: (String, View) -> Unit
) : BaseMessageViewHolder<AttachmentUiModel>(containerView),
    BeaconKoinComponents,
    LayoutContainer {

    /**
     * Supplies the retry, failure and downloading label texts through Koin injection.
     */
    private val attachmentConfig: StringResolver by inject()
    /**
     * Shared by bindLabels and the retry path, and reading it before the first bind throws.
     */
    private lateinit var attachmentUi: AttachmentUiModel

    override fun bind(event: AttachmentUiModel) = with(containerView) {
        chatItemImageAgent.setOnClickListener { onImageClicked(event, it) }
        // Clips the image to the view's outline shape.
        chatItemImageAgent.clipToOutline = true

        // Both panels are reset because the view may be recycled, and onStart shows the
        // downloading panel once loading begins.
        chatItemImageErrorContainer.setGone()
        chatItemDownloadingContainer.setGone()

        // This has to happen before bindLabels, which reads the file name from it.
        attachmentUi = event

        bindLabels()

        // GIFs use the GIF loader, and the rest use the plain image loader. Both report to the
        // same three callbacks.
        if (event.isGif) {
            loadImage(event.url)
        } else {
            loadImageFallback(event.url)
        }

        bindAvatar(event)
    }

    private fun loadImage(url: String) {
        // A fresh ImageLoader wraps the image view on every load.
        ImageLoader(containerView.chatItemImageAgent)
            .loadGifFromUrl(
                url = url,
                onSuccess = ::onSuccessLoadingImage,
                onError = ::onError,
                onStart = ::onStart
            )
    }

    private fun loadImageFallback(url: String) {
        ImageLoader(containerView.chatItemImageAgent)
            .loadImageFromUrl(
                url = url,
                onSuccess = ::onSuccessLoadingImage,
                onError = ::onError,
                onStart = ::onStart
            )
    }

    private fun onImageClicked(event: AttachmentUiModel, view: View) {
        // The clicked view argument is ignored, and the image view is passed along with the URL
        // instead.
        onImageTap(event.url, containerView.chatItemImageAgent)
    }

    private fun onRetryClicked(view: View) {
        // A retry always uses the plain image loader, whatever the item's type.
        loadImageFallback(attachmentUi.url)
    }

    private fun bindLabels() = with(containerView) {
        chatItemTapToRetryText.text = attachmentConfig.tapToRetryText()
        chatItemImageDownloadFailed.text = attachmentConfig.imageDownloadFailedText()
        chatItemDownloadingText.text = attachmentConfig.downloadingText()
        chatItemImageAgent.contentDescription = attachmentUi.fileName
    }

    private fun onSuccessLoadingImage() {
        containerView.chatItemDownloadingContainer.setGone()
    }

    private fun onError() {
        with(containerView) {
            chatItemDownloadingContainer.setGone()
            // The retry listener is only attached here, so retrying is possible only after a
            // failed load.
            chatItemTapToRetry.setOnClickListener { onRetryClicked(it) }
            chatItemImageErrorContainer.show()
        }
    }

    private fun onStart() {
        // Clears a previous error, so a retry swaps the error panel for the downloading panel.
        containerView.chatItemImageErrorContainer.setGone()
        containerView.chatItemDownloadingContainer.show()
    }

    private fun bindAvatar(event: AttachmentUiModel) = with(containerView) {
        // For a follow-up message from the same author, the avatar is hidden and only the first
        // message of the run shows it.
        setupViewDependingOnPreviousMessage(
            container = chatItemRootContainer,
            isPreviousMessageFromSameAuthor = event.isPreviousMessageFromSameAuthor,
            withPrevious = {
                chatItemAuthorAvatar.setInvisible()
            },
            withoutPrevious = {
                chatItemAuthorAvatar.renderAvatarOrInitials(
                    event.author.photoUrl,
                    event.author.initials
                )
                chatItemAuthorAvatar.show()
            }
        )
    }
}
