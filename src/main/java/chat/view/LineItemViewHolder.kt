/*
 * Binds a line-item row by putting the model's text into its single text view, with no status or
 * grouping styling.
 */
package chat.view

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import chat.model.TextUiModel
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal class LineItemViewHolder(
    override val containerView: View
) : BaseMessageViewHolder<TextUiModel>(containerView), LayoutContainer {
    override fun bind(event: TextUiModel) {
        containerView.findViewById<AppCompatTextView>(R.id.chatItemLineItemText).text = event.text
    }
}
