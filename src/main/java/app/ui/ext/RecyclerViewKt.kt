/*
 * Smoothly scrolls a RecyclerView to its last item, only with a LinearLayoutManager and at least
 * one item.
 */
package app.ui.ext

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal fun RecyclerView.scrollToLastItem() {
    (layoutManager as? LinearLayoutManager)
        ?.let { layoutManager ->

            val index = layoutManager.itemCount
            if (index > 0) {
                if (layoutManager.reverseLayout) {
                    smoothScrollToPosition(0)
                } else {
                    // Example: 5 items scroll to position 4; a reversed layout draws position 0 at
                    // the end, so it scrolls there.
                    smoothScrollToPosition(index - 1)
                }
            }
        }
}
