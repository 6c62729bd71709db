/*
 * Extension properties for the agent's unfurled-link row, read through a LayoutContainer. A null
 * containerView throws NullPointerException, and a missing id throws IllegalArgumentException.
 */
package kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_unfurled_media

import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

/**
 * Declared as ViewGroup here, where other rows give the same id as FrameLayout, so only ViewGroup
 * members are reachable.
 */
internal val LayoutContainer.chatItemBubble: ViewGroup get() = ViewCompat.requireViewById(containerView!!, R.id.chatItemBubble)
internal val LayoutContainer.chatItemRootContainer: ConstraintLayout get() = ViewCompat.requireViewById(containerView!!, R.id.chatItemRootContainer)
internal val LayoutContainer.chatItemUnfurledDescription: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.chatItemUnfurledDescription)
internal val LayoutContainer.chatItemUnfurledTitle: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.chatItemUnfurledTitle)
