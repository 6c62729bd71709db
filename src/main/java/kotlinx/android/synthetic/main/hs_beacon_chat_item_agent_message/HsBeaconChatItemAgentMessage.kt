/*
 * Extension properties for the agent message row, read through a LayoutContainer. Each read
 * force-unwraps containerView, so a container with no view throws NullPointerException before any
 * lookup. The search then runs below that view, and a missing id throws IllegalArgumentException.
 */
package kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_message

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal val LayoutContainer.chatItemAuthorAvatar: AvatarView get() = ViewCompat.requireViewById(containerView!!, R.id.chatItemAuthorAvatar)
internal val LayoutContainer.chatItemAuthorName: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.chatItemAuthorName)
internal val LayoutContainer.chatItemBubble: FrameLayout get() = ViewCompat.requireViewById(containerView!!, R.id.chatItemBubble)
internal val LayoutContainer.chatItemLoadingDots: ImageView get() = ViewCompat.requireViewById(containerView!!, R.id.chatItemLoadingDots)
internal val LayoutContainer.chatItemMessage: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.chatItemMessage)
/**
 * The root container and bubble ids recur across these row property sets, so each set finds them
 * under the same resource ids.
 */
internal val LayoutContainer.chatItemRootContainer: ConstraintLayout get() = ViewCompat.requireViewById(containerView!!, R.id.chatItemRootContainer)
