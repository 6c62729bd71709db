/*
 * Finds the show-more text through the LayoutContainer; a null containerView throws
 * NullPointerException.
 */
package kotlinx.android.synthetic.main.hs_beacon_item_conversation_show_more

import android.widget.TextView
import androidx.core.view.ViewCompat
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal val LayoutContainer.showMore: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.showMore)
