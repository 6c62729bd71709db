/*
 * Extension properties for an agent's image row, looked up below the View they are read on. They
 * cover the image itself, the downloading container and its text, and the error container with its
 * failure text and tap-to-retry target. Each access searches again with
 * ViewCompat.requireViewById, so nothing is cached between reads. An id missing from the
 * receiver's tree throws IllegalArgumentException.
 */
package kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_attachment_image.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R

internal val View.chatItemAuthorAvatar: AvatarView get() = ViewCompat.requireViewById(this, R.id.chatItemAuthorAvatar)
/**
 * Typed as plain View, so only View members are reachable through it, whatever layout the id
 * names.
 */
internal val View.chatItemDownloadingContainer: View get() = ViewCompat.requireViewById(this, R.id.chatItemDownloadingContainer)
internal val View.chatItemDownloadingText: TextView get() = ViewCompat.requireViewById(this, R.id.chatItemDownloadingText)
internal val View.chatItemImageAgent: ImageView get() = ViewCompat.requireViewById(this, R.id.chatItemImageAgent)
internal val View.chatItemImageDownloadFailed: TextView get() = ViewCompat.requireViewById(this, R.id.chatItemImageDownloadFailed)
internal val View.chatItemImageErrorContainer: View get() = ViewCompat.requireViewById(this, R.id.chatItemImageErrorContainer)
internal val View.chatItemRootContainer: ConstraintLayout get() = ViewCompat.requireViewById(this, R.id.chatItemRootContainer)
internal val View.chatItemTapToRetry: View get() = ViewCompat.requireViewById(this, R.id.chatItemTapToRetry)
internal val View.chatItemTapToRetryText: TextView get() = ViewCompat.requireViewById(this, R.id.chatItemTapToRetryText)
