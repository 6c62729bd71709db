/*
 * Extension properties for an agent's generic file row, found below the View they are read on.
 * These include its icon and name, avatar, bubble, root container and download spinner. Every read
 * repeats the lookup, and an id absent from the receiver's tree throws IllegalArgumentException.
 */
package kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_attachment_generic.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R

internal val View.attachmentIcon: ImageView get() = ViewCompat.requireViewById(this, R.id.attachmentIcon)
internal val View.attachmentName: TextView get() = ViewCompat.requireViewById(this, R.id.attachmentName)
internal val View.chatItemAuthorAvatar: AvatarView get() = ViewCompat.requireViewById(this, R.id.chatItemAuthorAvatar)
internal val View.chatItemBubble: FrameLayout get() = ViewCompat.requireViewById(this, R.id.chatItemBubble)
internal val View.chatItemRootContainer: ConstraintLayout get() = ViewCompat.requireViewById(this, R.id.chatItemRootContainer)
/**
 * The spinner for a file being fetched, resolved from the receiver on each read like the other
 * properties here.
 */
internal val View.downloadingAttachmentLoader: ProgressBar get() = ViewCompat.requireViewById(this, R.id.downloadingAttachmentLoader)
