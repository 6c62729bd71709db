package kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_attachment_image.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R

internal val View.chatItemAuthorAvatar: AvatarView get() = requireViewById(R.id.chatItemAuthorAvatar)
internal val View.chatItemDownloadingContainer: View get() = requireViewById(R.id.chatItemDownloadingContainer)
internal val View.chatItemDownloadingText: TextView get() = requireViewById(R.id.chatItemDownloadingText)
internal val View.chatItemImageAgent: ImageView get() = requireViewById(R.id.chatItemImageAgent)
internal val View.chatItemImageDownloadFailed: TextView get() = requireViewById(R.id.chatItemImageDownloadFailed)
internal val View.chatItemImageErrorContainer: View get() = requireViewById(R.id.chatItemImageErrorContainer)
internal val View.chatItemRootContainer: ConstraintLayout get() = requireViewById(R.id.chatItemRootContainer)
internal val View.chatItemTapToRetry: View get() = requireViewById(R.id.chatItemTapToRetry)
internal val View.chatItemTapToRetryText: TextView get() = requireViewById(R.id.chatItemTapToRetryText)
