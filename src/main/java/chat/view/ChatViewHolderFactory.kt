/*
 * Maps chat events to layout resource ids and builds the matching view holder for each id.
 * getEventViewType picks a layout from the event type and, for messages, attachments and unfurled
 * media, from whether the author is the customer. createViewHolder takes a view type matched
 * against those same layout ids, inflates that layout and wraps it in the holder for that kind of
 * item, passing only the callbacks that holder uses. The layout id doubles as the view type, so
 * the two when blocks must stay in step: an id produced by one but absent from the other throws
 * IllegalArgumentException.
 */
package chat.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import chat.model.AssignedAgent
import chat.model.AttachmentUiModel
import chat.model.ChatEvent
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.ui.R

internal class ChatViewHolderFactory {

  /**
   * Only a customer author gets the customer layout; every other author, agents included, falls
   * through to the agent layout.
   */
  private fun getUnfurledMediaLayoutId(authorUi: AssignedAgent): Int {
    if (authorUi.isCustomer()) {
      return R.layout.hs_beacon_chat_item_customer_unfurled_media
    }
    return R.layout.hs_beacon_chat_item_agent_unfurled_media
  }

  /**
   * Two checks give four layouts: for example, a customer's image gives customer_attachment_image,
   * while a non-image file from an agent gives agent_attachment_generic.
   */
  private fun getAttachmentLayoutId(
    attachment: AttachmentUiModel
  ): Int {
    val isCustomer = attachment.author.isCustomer()
    val isImage = attachment.isImage()
    return if (isCustomer) {
      if (isImage) {
        R.layout.hs_beacon_chat_item_customer_attachment_image
      } else {
        R.layout.hs_beacon_chat_item_customer_attachment_generic
      }
    } else {
      if (isImage) {
        R.layout.hs_beacon_chat_item_agent_attachment_image
      } else {
        R.layout.hs_beacon_chat_item_agent_attachment_generic
      }
    }
  }

  private fun inflateItemView(
    layoutId: Int,
    parent: ViewGroup
  ): View {
    val context = parent.context
    val inflater = LayoutInflater.from(context)
    // attachToRoot is false because RecyclerView adds the item view itself; parent is still passed
    // so the layout's root gets layout params fitting that parent.
    return inflater.inflate(layoutId, parent, false)
  }

  fun getEventViewType(event: ChatEvent): Int {
    // The returned layout id is the view type, so events that share a layout share one holder
    // type.
    return when (event.type) {
      ChatEventType.message -> {
        if (event.author.isCustomer()) {
          R.layout.hs_beacon_chat_item_customer_message
        } else {
          R.layout.hs_beacon_chat_item_agent_message
        }
      }
      // The typing indicator shares the agent message layout, so it is built as a
      // ChatMessageViewHolder.
      ChatEventType.isTypingMessage -> {
        R.layout.hs_beacon_chat_item_agent_message
      }
      ChatEventType.lineItem -> {
        R.layout.hs_beacon_chat_item_line
      }
      ChatEventType.attachment -> {
        // The cast assumes every attachment event is an AttachmentUiModel; any other class with
        // this type throws ClassCastException.
        getAttachmentLayoutId(event as AttachmentUiModel)
      }
      ChatEventType.unfurledMedia -> {
        getUnfurledMediaLayoutId(event.author)
      }
      else -> throw IllegalArgumentException("Cannot find a view type of this event: ${event.type}")
    }
  }

  fun createViewHolder(
    parent: ViewGroup,
    viewType: Int,
    messageFailToDeliverCallback: (ChatEvent) -> Unit,
    onOpenAttachment: (AttachmentUiModel) -> Unit,
    attachmentUploadFailsListener: (AttachmentUiModel) -> Unit,
    onTap: (String, View) -> Unit
  ): RecyclerView.ViewHolder {
    // Customer and agent variants of the same kind get different holders, and each holder receives
    // only the callbacks it needs.
    val holder: RecyclerView.ViewHolder =
      when (viewType) {
        R.layout.hs_beacon_chat_item_agent_message -> {
          val itemView = inflateItemView(viewType, parent)
          ChatMessageViewHolder(itemView)
        }
        R.layout.hs_beacon_chat_item_customer_message -> {
          val itemView = inflateItemView(viewType, parent)
          // Only customer text messages get the delivery-failure callback.
          TextMessageViewHolder(itemView, messageFailToDeliverCallback)
        }
        R.layout.hs_beacon_chat_item_line -> {
          val itemView = inflateItemView(viewType, parent)
          LineItemViewHolder(itemView, )
        }
        R.layout.hs_beacon_chat_item_agent_attachment_image -> {
          val itemView = inflateItemView(viewType, parent)
          // Agent images get only the tap callback, while customer images also get the
          // upload-failure listener.
          ImageViewHolder(itemView, onTap)
        }
        R.layout.hs_beacon_chat_item_agent_attachment_generic -> {
          val itemView = inflateItemView(viewType, parent)
          AttachmentViewHolder(itemView, onOpenAttachment)
        }
        R.layout.hs_beacon_chat_item_agent_unfurled_media -> {
          val itemView = inflateItemView(viewType, parent)
          UnfurledMediaViewHolder(itemView)
        }
        R.layout.hs_beacon_chat_item_customer_attachment_image -> {
          val itemView = inflateItemView(viewType, parent)
          ImageMessageViewHolder(itemView, attachmentUploadFailsListener, onTap)
        }
        R.layout.hs_beacon_chat_item_customer_attachment_generic -> {
          val itemView = inflateItemView(viewType, parent)
          CustomerAttachmentViewHolder(
            itemView,
            onOpenAttachment,
            attachmentUploadFailsListener
          )
        }
        R.layout.hs_beacon_chat_item_customer_unfurled_media -> {
          val itemView = inflateItemView(viewType, parent)
          UnfurledLinkViewHolder(itemView, )
        }

        else -> {
          // Reached by any view type that getEventViewType does not produce.
          throw IllegalArgumentException("Unsupported View type")
        }
      }
    return holder
  }
}
