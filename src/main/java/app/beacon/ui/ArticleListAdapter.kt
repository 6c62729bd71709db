/*
 * Fills a list with article rows and a "can't find" footer row. Each article row shows its title,
 * plus either a link icon for link articles or a preview body for document articles. A throttled
 * tap on a row hands that article to the item callback. The footer's message and button texts come
 * from an injected StringResolver, and its button calls the footer callback. BaseListAdapter
 * decides which holder each position gets; this class only supplies the layouts and the holders.
 */
package app.beacon.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.view.ViewCompat
import app.attachments.StringResolver
import app.ui.adapter.BaseListAdapter
import app.ui.ext.setGone
import app.ui.ext.setThrottledClickListener
import app.ui.ext.show

import beacon.koin.BeaconKoinComponents

import com.melvinia.beacon.internal.domain.model.ArticleDocUI
import com.melvinia.beacon.internal.domain.model.ArticleLinkUI
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.presentation.extensions.bindPreviewText
import com.melvinia.beacon.ui.R

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_item_article.articleBody
import kotlinx.android.synthetic.main.hs_beacon_item_article.articleContainer
import kotlinx.android.synthetic.main.hs_beacon_item_article.articleLinkIcon
import kotlinx.android.synthetic.main.hs_beacon_item_article.articleTitle

import org.koin.core.component.inject

internal class ArticleListAdapter(
    itemClick: (ArticleUI) -> Unit,
    private val footerClick: () -> Unit
) : BaseListAdapter<ArticleUI>(itemClick) {
    override fun getItemLayout(): Int = R.layout.hs_beacon_item_article

    /**
     * Inflating with attachToRoot false leaves it to the parent to add the row.
     */
    override fun createItemViewHolder(parent: ViewGroup): BaseItemViewHolder<ArticleUI> =
        ArticleViewHolder(
            LayoutInflater.from(parent.context).inflate(getItemLayout(), parent, false)
        )

    override fun getFooterLayout(): Int = R.layout.hs_beacon_item_article_cant_find

    override fun createFooterViewHolder(parent: ViewGroup): BaseListAdapter.BaseViewHolder =
        CantFindFooterHolder(
            LayoutInflater.from(parent.context).inflate(getFooterLayout(), parent, false),
            footerClick
        )

    /**
     * Implementing LayoutContainer makes the synthetic properties such as articleTitle resolve
     * against containerView.
     */
    class ArticleViewHolder(override val containerView: View) :
        BaseItemViewHolder<ArticleUI>(containerView), LayoutContainer {
        // Both bind paths set the icon and body visibility explicitly, so a row never depends on
        // what its views showed before.
        private fun bindLinkArticle(title: String) {
            articleTitle.text = title
            articleLinkIcon.show()
            articleBody.setGone()
        }

        private fun bindDocArticle(title: String, preview: String) {
            articleTitle.text = title
            articleLinkIcon.setGone()
            preview.bindPreviewText(articleBody)
        }

        override fun bind(articleUI: ArticleUI, itemClick: (ArticleUI) -> Unit) {
            when (articleUI) {
                is ArticleDocUI -> bindDocArticle(articleUI.title, articleUI.preview)
                is ArticleLinkUI -> bindLinkArticle(articleUI.title)
            }

            // The listener is set again on every bind, so it reports the article bound now and not
            // an earlier one.
            articleContainer.setThrottledClickListener {
                itemClick(articleUI)
            }
        }
    }

    /**
     * The click wiring is set once in init because footerClick is fixed for this holder, while the
     * texts are read on each bind.
     */
    class CantFindFooterHolder(view: View, footerClick: () -> Unit) :
        BaseViewHolder(view),
        BeaconKoinComponents {
        /**
         * Resolved lazily through Koin, so the lookup happens on first access, which here is the
         * first bind.
         */
        private val viewModel: StringResolver by inject()
        /**
         * requireViewById throws if the footer layout lacks these ids, so a layout mismatch fails
         * when the holder is created.
         */
        private val answerText: TextView = ViewCompat.requireViewById(view, R.id.cantFindAnswerText)
        private val answerButton: Button = ViewCompat.requireViewById(view, R.id.cantFindAnswerButton)

        init {
            answerButton.setOnClickListener { handleButtonClick(footerClick, it) }
        }

        private fun handleButtonClick(
            footerClick: () -> Unit,
            @Suppress("UNUSED_PARAMETER") it: View
        ) {
            footerClick()
        }

        override fun bind() {
            answerButton.text = viewModel.getCantFindButtonText()
            answerText.text = viewModel.getCantFindText()
        }
    }
}
