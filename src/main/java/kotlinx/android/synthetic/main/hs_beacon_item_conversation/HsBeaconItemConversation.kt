/*
 * Extension properties for a conversation list item, read through a LayoutContainer. They find the
 * attachments container, owner avatar and label, thread body and date, the received text and the
 * unread mark. Each read force-unwraps containerView and searches again.
 */
package kotlinx.android.synthetic.main.hs_beacon_item_conversation

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal val LayoutContainer.attachmentsContainer: LinearLayout get() = ViewCompat.requireViewById(containerView!!, R.id.attachmentsContainer)
/**
 * The property and its resource id share the spelling messagedReceived and must stay matched.
 */
internal val LayoutContainer.messagedReceived: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.messagedReceived)
internal val LayoutContainer.ownerImage: AvatarView get() = ViewCompat.requireViewById(containerView!!, R.id.ownerImage)
internal val LayoutContainer.ownerLabel: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.ownerLabel)
internal val LayoutContainer.threadBody: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.threadBody)
internal val LayoutContainer.threadDate: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.threadDate)
internal val LayoutContainer.unreadIndicator: View get() = ViewCompat.requireViewById(containerView!!, R.id.unreadIndicator)
