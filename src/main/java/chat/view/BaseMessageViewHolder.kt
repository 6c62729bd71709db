package chat.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.ext.pxToDp
import app.ui.ext.setMarginsDp

internal abstract class BaseMessageViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

  companion object {
    /**
     * The top margin is bigger when the previous message comes from another author and
     * smaller when it comes from the same author.
     */
    private val notSameAuthorMarginPx = 16.pxToDp()
    /**
     * Both margins are computed once, when the companion is first used, and shared by all holders.
     */
    private val sameAuthorMarginPx = 6.pxToDp()
  }

  /** Shows the item; a recycled holder is bound again with another item. */
  abstract fun bind(event: T)

  /**
   * Sets the top margin from whether the previous item has the same author, then runs exactly one
   * of the two optional callbacks. Subclasses use them to pick the bubble drawable.
   */
  fun setupViewDependingOnPreviousMessage(
    container: ViewGroup,
    isPreviousMessageFromSameAuthor: Boolean,
    withPrevious: (() -> Unit)? = null,
    withoutPrevious: (() -> Unit)? = null
  ) {
    val isSameAuthor = isPreviousMessageFromSameAuthor
    if (isSameAuthor) {
      container.setMarginsDp(
        topDp = sameAuthorMarginPx
      )
      withPrevious?.invoke()
    } else {
      container.setMarginsDp(
        topDp = notSameAuthorMarginPx
      )
      withoutPrevious?.invoke()
    }
  }
}
