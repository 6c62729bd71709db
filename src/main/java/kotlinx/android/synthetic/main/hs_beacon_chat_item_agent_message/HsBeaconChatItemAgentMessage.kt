package kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_message

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal val LayoutContainer.chatItemAuthorAvatar: AvatarView get() = containerView!!.requireViewById(R.id.chatItemAuthorAvatar)
internal val LayoutContainer.chatItemAuthorName: TextView get() = containerView!!.requireViewById(R.id.chatItemAuthorName)
internal val LayoutContainer.chatItemBubble: FrameLayout get() = containerView!!.requireViewById(R.id.chatItemBubble)
internal val LayoutContainer.chatItemLoadingDots: ImageView get() = containerView!!.requireViewById(R.id.chatItemLoadingDots)
internal val LayoutContainer.chatItemMessage: TextView get() = containerView!!.requireViewById(R.id.chatItemMessage)
internal val LayoutContainer.chatItemRootContainer: ConstraintLayout get() = containerView!!.requireViewById(R.id.chatItemRootContainer)
