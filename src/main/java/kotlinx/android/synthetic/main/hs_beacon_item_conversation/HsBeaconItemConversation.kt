package kotlinx.android.synthetic.main.hs_beacon_item_conversation

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal val LayoutContainer.attachmentsContainer: LinearLayout get() = containerView!!.requireViewById(R.id.attachmentsContainer)
internal val LayoutContainer.messagedReceived: TextView get() = containerView!!.requireViewById(R.id.messagedReceived)
internal val LayoutContainer.ownerImage: AvatarView get() = containerView!!.requireViewById(R.id.ownerImage)
internal val LayoutContainer.ownerLabel: TextView get() = containerView!!.requireViewById(R.id.ownerLabel)
internal val LayoutContainer.threadBody: TextView get() = containerView!!.requireViewById(R.id.threadBody)
internal val LayoutContainer.threadDate: TextView get() = containerView!!.requireViewById(R.id.threadDate)
internal val LayoutContainer.unreadIndicator: View get() = containerView!!.requireViewById(R.id.unreadIndicator)
