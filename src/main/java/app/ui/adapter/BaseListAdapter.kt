package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of items followed by one footer row.
 */
internal abstract class BaseListAdapter<T>(private val itemClick: (T) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<T> = emptyList()

    abstract fun getItemLayout(): Int
    abstract fun createItemViewHolder(parent: ViewGroup): BaseItemViewHolder<T>
    abstract fun getFooterLayout(): Int
    abstract fun createFooterViewHolder(parent: ViewGroup): BaseViewHolder

    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size + 1

    override fun getItemViewType(position: Int) = if (position < items.size) getItemLayout() else getFooterLayout()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == getItemLayout()) createItemViewHolder(parent) else createFooterViewHolder(parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < items.size) (holder as BaseItemViewHolder<T>).bind(items[position], itemClick)
        else (holder as BaseViewHolder).bind()
    }

    abstract class BaseItemViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: T, itemClick: (T) -> Unit)
    }

    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        open fun bind() {}
    }
}
