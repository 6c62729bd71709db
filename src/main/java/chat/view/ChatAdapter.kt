/*
 * Shows chat events in a RecyclerView and diffs each submitted list with
 * ChatEventDiff.itemCallback. ChatViewHolderFactory picks each row's view type and builds its
 * holder with the four callbacks. Binding dispatches first on the event's class and then on the
 * holder's class, so the factory must pair each event with a holder that the matching bind method
 * accepts. Recycled ChatMessageViewHolder rows have their dots animation stopped.
 */
package chat.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import chat.model.AttachmentUiModel
import chat.model.ChatEvent
import chat.model.MessageEvent
import chat.model.UnfurledMediaEvent

internal class ChatAdapter(
    private val viewHolderFactory: ChatViewHolderFactory = ChatViewHolderFactory(),
    private val messageFailToDeliverCallback: (ChatEvent) -> Unit,
    private val onOpenAttachment: (AttachmentUiModel) -> Unit,
    private val attachmentUploadFailsListener: (AttachmentUiModel) -> Unit,
    private val onImageTap: (String, View) -> Unit
) : ListAdapter<ChatEvent, RecyclerView.ViewHolder>(ChatEventDiff.itemCallback) {

    /**
     * The list is copied first because ListAdapter ignores a submitList call with the instance it
     * already holds. Without the copy, a caller that mutates and resubmits the same list would see
     * no update.
     */
    fun submitEvents(events: List<ChatEvent>) {
        submitList(events.toList())
    }

    override fun getItemCount() = currentList.size

    override fun getItemViewType(position: Int): Int = viewHolderFactory.getEventViewType(currentList[position])

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chatUiModel = currentList[position]
        // Events of any other type fall through and leave the holder as it was.
        when (chatUiModel) {
            is MessageEvent -> bindMessage(holder, chatUiModel)
            is AttachmentUiModel -> bindAttachment(holder, chatUiModel)
            is UnfurledMediaEvent -> bindUnfurledMedia(holder, chatUiModel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return viewHolderFactory.createViewHolder(
            parent,
            viewType,
            messageFailToDeliverCallback,
            onOpenAttachment,
            attachmentUploadFailsListener,
            onImageTap
        )
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // showLoadingDots only stops the dots animation, so a typing row that leaves the screen
        // does not keep animating while it waits for reuse.
        if (holder is ChatMessageViewHolder) holder.showLoadingDots()
    }

    private fun bindMessage(holder: RecyclerView.ViewHolder, uiModel: MessageEvent) {
        // Throws IllegalArgumentException when the holder built for this view type is none of the
        // three message holders.
        when (holder) {
            is ChatMessageViewHolder -> holder.bind(uiModel)
            is TextMessageViewHolder -> holder.bind(uiModel)
            is LineItemViewHolder -> holder.bind(uiModel)
            else -> throw IllegalArgumentException("Unsupported View Holder")
        }
    }

    private fun bindAttachment(holder: RecyclerView.ViewHolder, uiModel: AttachmentUiModel) {
        when (holder) {
            is ImageViewHolder -> holder.bind(uiModel)
            is AttachmentViewHolder -> holder.bind(uiModel)
            is CustomerAttachmentViewHolder -> holder.bind(uiModel)
            is ImageMessageViewHolder -> holder.bind(uiModel)
            else -> throw IllegalArgumentException("Unsupported View Holder")
        }
    }

    private fun bindUnfurledMedia(holder: RecyclerView.ViewHolder, uiModel: UnfurledMediaEvent) {
        // Unlike the other bind methods, a holder of any other kind is left unbound instead of
        // throwing.
        when (holder) {
            is UnfurledMediaViewHolder -> holder.bind(uiModel)
            is UnfurledLinkViewHolder -> holder.bind(uiModel)
        }
    }
}
