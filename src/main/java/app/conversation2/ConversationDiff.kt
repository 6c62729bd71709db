/*
 * Tells DiffUtil how conversation rows match: threads match by their thread id, and any show-more
 * row matches any other show-more row.
 */
package app.conversation2

import androidx.recyclerview.widget.DiffUtil
import app.conversation2.ConversationAdapterItem.ShowMore
import app.conversation2.ConversationAdapterItem.Thread

internal val conversationDiffCallback = object : DiffUtil.ItemCallback<ConversationAdapterItem>() {
    override fun areItemsTheSame(oldItem: ConversationAdapterItem, newItem: ConversationAdapterItem) =
        when (oldItem) {
            is Thread -> (newItem as? Thread)?.let { oldItem.item.id == it.item.id } ?: false
            is ShowMore -> newItem is ShowMore
        }

    // Contents are compared with data class equality, so a show-more row whose hidden list changed
    // is rebound in place.
    override fun areContentsTheSame(oldItem: ConversationAdapterItem, newItem: ConversationAdapterItem) =
        oldItem == newItem
}
