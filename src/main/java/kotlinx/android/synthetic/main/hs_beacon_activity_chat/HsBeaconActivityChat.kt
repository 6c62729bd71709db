/*
 * Extension properties that look up the chat screen's views by ID every time they are read.
 * chatMotionLayout works on an Activity, and the other properties search the containerView of a
 * LayoutContainer. requireViewById throws when no view has the ID, so a missing view fails at once
 * instead of yielding null. Nothing is cached, so each access repeats the lookup.
 */
package kotlinx.android.synthetic.main.hs_beacon_activity_chat

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal val Activity.chatMotionLayout: MotionLayout get() = ActivityCompat.requireViewById(this, R.id.chatMotionLayout)

/**
 * containerView!! throws NullPointerException while the container has no view, such as before it
 * is created or after it is destroyed.
 */
internal val LayoutContainer.btnBack: ImageView get() = ViewCompat.requireViewById(containerView!!, R.id.btnBack)
internal val LayoutContainer.btnExit: ImageView get() = ViewCompat.requireViewById(containerView!!, R.id.btnExit)
internal val LayoutContainer.headerAvatars: AgentsView get() = ViewCompat.requireViewById(containerView!!, R.id.headerAvatars)
internal val LayoutContainer.title: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.title)
internal val LayoutContainer.subtitle1: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.subtitle1)
internal val LayoutContainer.assignedAgentName: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.assignedAgentName)
internal val LayoutContainer.assignedAgent: AvatarView get() = ViewCompat.requireViewById(containerView!!, R.id.assignedAgent)
internal val LayoutContainer.toolbarHeader: View get() = ViewCompat.requireViewById(containerView!!, R.id.toolbarHeader)
internal val LayoutContainer.headerCollapsibleSection: View get() = ViewCompat.requireViewById(containerView!!, R.id.headerCollapsibleSection)
internal val LayoutContainer.headerCurvedSection: View get() = ViewCompat.requireViewById(containerView!!, R.id.headerCurvedSection)
