package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of items of several view types; a click on an item goes to [itemClick].
 */
internal abstract class ItemAdapter<T>(diffCallback: DiffUtil.ItemCallback<T>) :
    ListAdapter<T, ItemAdapter.ItemViewHolder<T>>(diffCallback) {

    var itemClick: (T) -> Unit = {}

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<T>
    abstract fun getViewType(position: Int): Int

    open fun reset() = submitList(null)

    override fun getItemViewType(position: Int) = getViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createItemViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: ItemViewHolder<T>, position: Int) = holder.bind(getItem(position), itemClick)

    abstract class ItemViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: T, itemClick: (T) -> Unit)
    }
}
