/*
 * Binds an unfurled link preview: the title and description go into views that are looked up once
 * at construction, then the root container gets the shared grouping layout.
 */
package chat.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import chat.model.UnfurledLinkUiModel
import com.melvinia.beacon.ui.R

internal class UnfurledLinkViewHolder(view: View) :
    BaseMessageViewHolder<UnfurledLinkUiModel>(view) {

    /**
     * Looked up once here rather than on every bind.
     */
    private val titleView: TextView = view.findViewById(R.id.chatItemUnfurledTitle)
    private val descriptionView: TextView = view.findViewById(R.id.chatItemUnfurledDescription)
    private val rootContainer: ViewGroup = view.findViewById(R.id.chatItemRootContainer)

    override fun bind(event: UnfurledLinkUiModel) {
        titleView.text = event.title
        descriptionView.text = event.description

        setupViewDependingOnPreviousMessage(rootContainer, event.isPreviousMessageFromSameAuthor)
    }
}
