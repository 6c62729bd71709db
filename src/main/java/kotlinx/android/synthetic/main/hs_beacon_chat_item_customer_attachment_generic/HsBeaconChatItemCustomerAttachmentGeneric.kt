/*
 * Extension properties for the customer's generic file row, read through a LayoutContainer. They
 * look up its file name, bubble, root container and status text, throwing NullPointerException
 * when containerView is null.
 */
package kotlinx.android.synthetic.main.hs_beacon_chat_item_customer_attachment_generic

import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal val LayoutContainer.attachmentName: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.attachmentName)
internal val LayoutContainer.chatItemBubble: FrameLayout get() = ViewCompat.requireViewById(containerView!!, R.id.chatItemBubble)
internal val LayoutContainer.chatItemRootContainer: ConstraintLayout get() = ViewCompat.requireViewById(containerView!!, R.id.chatItemRootContainer)
/**
 * Status line under the file, resolved afresh on every read.
 */
internal val LayoutContainer.chatItemStatusText: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.chatItemStatusText)
