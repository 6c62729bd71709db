package kotlinx.android.synthetic.main.hs_beacon_activity_chat

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal val Activity.chatMotionLayout: MotionLayout get() = requireViewById(R.id.chatMotionLayout)

internal val LayoutContainer.btnBack: ImageView get() = containerView!!.requireViewById(R.id.btnBack)
internal val LayoutContainer.btnExit: ImageView get() = containerView!!.requireViewById(R.id.btnExit)
internal val LayoutContainer.headerAvatars: AgentsView get() = containerView!!.requireViewById(R.id.headerAvatars)
internal val LayoutContainer.title: TextView get() = containerView!!.requireViewById(R.id.title)
internal val LayoutContainer.subtitle1: TextView get() = containerView!!.requireViewById(R.id.subtitle1)
internal val LayoutContainer.assignedAgentName: TextView get() = containerView!!.requireViewById(R.id.assignedAgentName)
internal val LayoutContainer.assignedAgent: AvatarView get() = containerView!!.requireViewById(R.id.assignedAgent)
internal val LayoutContainer.toolbarHeader: View get() = containerView!!.requireViewById(R.id.toolbarHeader)
internal val LayoutContainer.headerCollapsibleSection: View get() = containerView!!.requireViewById(R.id.headerCollapsibleSection)
internal val LayoutContainer.headerCurvedSection: View get() = containerView!!.requireViewById(R.id.headerCurvedSection)
