package kotlinx.android.synthetic.main.hs_beacon_item_conversation_show_more

import android.widget.TextView
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal val LayoutContainer.showMore: TextView get() = containerView!!.requireViewById(R.id.showMore)
