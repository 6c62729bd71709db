/*
 * Shows one article in a detail card, with three states: a loading spinner, an error panel
 * offering a close or reload action, or the article loaded into a web view with an optional rating
 * widget. bind stores the article, position, docs flag and callbacks in fields, and the private
 * show methods and their lambdas read those fields later, so bind must run first. User actions
 * leave the view only through ArticleDetailItemClicks, tagged with the article id or the list
 * position.
 */
package app.article

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.attachments.StringResolver
import app.ui.ext.setGone
import app.ui.ext.setInvisible
import app.ui.ext.setMarginsDp
import app.ui.ext.setVisibleOrGone
import app.ui.ext.show
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.presentation.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView.ErrorType.ArticleDetailError
import com.melvinia.beacon.internal.presentation.ui.article.ArticleWebView
import com.melvinia.beacon.internal.presentation.ui.article.rating.ArticleRatingView
import com.melvinia.beacon.ui.R
import beacon.koin.BeaconKoinComponents
import kotlinx.android.synthetic.main.hs_beacon_article_details.view.*
import org.koin.core.component.inject
import kotlin.properties.Delegates

internal class ArticleDetailView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), BeaconKoinComponents {

    private val stringResolver: StringResolver by inject()

    /**
     * These are set by bind; reading them before bind throws rather than returning a default.
     */
    private lateinit var article: ArticleState
    private var articlePos: Int by Delegates.notNull()
    private var docsOnly: Boolean by Delegates.notNull()

    private lateinit var clickHandlers: ArticleDetailItemClicks

    /**
     * This getter reads the current article on every call, so click lambdas always report the id
     * of the most recently bound article.
     */
    private val articleId: String get() = article.articleId

    init {
        // Inflating with this as the root makes the synthetic view references below resolve to
        // children of this view.
        View.inflate(context, R.layout.hs_beacon_article_details, this)
    }

    private fun showCloseError() {
        articleErrorView.setErrorType(
            ArticleDetailError(
                stringResolver.closeErrorMessage,
                ErrorView.ErrorAction(stringResolver.closeButtonLabel) {
                    // Clicking the close button runs its listener from bind, so this action calls
                    // closeClick with the bound position.
                    articleClose.performClick()
                }
            )
        ).show()

        // The error view stays visible here, because showContent hides only the loading view.
        showContent()
    }

    private fun showArticle(details: ArticleDetailsApi) {
        articleTitle.text = details.name

        articleWebView.loadArticle(
            details = details,
            onLinkClick = { url -> clickHandlers.linkClick(url, details.allLinkedArticleUrls) },
            onLoading = { isLoading ->
                if (isLoading) {
                    showLoading()
                } else {
                    // This runs when loading finishes, so each loaded article starts scrolled to
                    // the top.
                    articleWebView.scrollTo(0, 0)

                    // A null feedback flag fails the == false test, so the rating view is hidden
                    // just as when feedback was given.
                    if (details.deviceHasLeftFeedback == false) {
                        // Negative bottom margin while the rating view is shown
                        articleContainer.setMarginsDp(bottomDp = -74)
                        bindRatingView()
                    } else {
                        ratingView.setGone()
                    }

                    showContent()
                }
            }
        )
    }

    private fun showReloadError() {
        articleErrorView.setErrorType(
            ArticleDetailError(
                stringResolver.reloadErrorMessage,
                ErrorView.ErrorAction {
                    // The action fires the reload callback and does not change the view itself; a
                    // later bind with a new state updates it.
                    clickHandlers.reloadArticleClick(articleId)
                }
            )
        ).show()

        showContent()
    }

    private fun showContent() {
        articleWebView.show()
        articleLoadingView.setGone()
    }

    /**
     * Only this method hides the error view, so a stale error panel clears once a new load begins.
     */
    private fun showLoading() {
        articleWebView.setInvisible()
        articleErrorView.setGone()
        articleLoadingView.show()
    }

    private fun bindRatingView() {
        ratingView.bind(
            docsOnly = docsOnly,
            ratingClicks = ArticleRatingView.RatingClicks(
                onPositiveClick = { clickHandlers.positiveRatingClick(articleId) },
                onNegativeClick = { clickHandlers.negativeRatingClick(articleId) },
                onKeepSearchingClick = { clickHandlers.onKeepSearchingClick(articleId) },
                onTalkToUsClick = { clickHandlers.onTalkToUsClick(articleId) }
            )
        )
    }

    fun bind(
        article: ArticleState,
        articlePos: Int,
        docsOnly: Boolean,
        clickHandlers: ArticleDetailItemClicks
    ) {
        this.article = article
        this.articlePos = articlePos
        this.docsOnly = docsOnly
        this.clickHandlers = clickHandlers

        // The rating view is attached to the container on every bind.
        ratingView.attachTo(articleContainer)

        // The lambda keeps this call's clickHandlers and articlePos, so a later bind replaces the
        // listener.
        articleClose.setOnClickListener { handleCloseClick(clickHandlers, articlePos, it) }

        val isLoading = article is ArticleState.Loading
        // The card is hidden only while loading and shown for all other states.
        articleCardView.setVisibleOrGone(!isLoading)

        // A state that matches none of these branches leaves the children as the previous bind
        // left them.
        if (isLoading) {
            showLoading()
        } else if (article is ArticleState.LoadingError) {
            showReloadError()
        } else if (article is ArticleState.NotFound) {
            showCloseError()
        } else if (article is ArticleState.Success) {
            showArticle(article.detailsApi)
        }
    }

    fun resetLayoutMargin() {
        // The bottom margin goes back to 0 only when the rating state's onReset callback fires;
        // this undoes the -74 set in showArticle.
        ratingView.ratingState().onReset {
            articleContainer.setMarginsDp(bottomDp = 0)
        }
    }

    fun resetRating() {
        ratingView.reset()
    }

    private fun handleCloseClick(clickHandlers: ArticleDetailItemClicks, articlePos: Int, view: View) {
        clickHandlers.closeClick(articlePos)
    }

    companion object

    /**
     * Ints carry the list position, and Strings carry article ids or a clicked URL. linkClick also
     * gets the article's linked URL map.
     */
    data class ArticleDetailItemClicks(
        val closeClick: (Int) -> Unit,
        val linkClick: (String, Map<String, String>) -> Unit,
        val relatedArticleClick: (String) -> Unit,
        val reloadArticleClick: (String) -> Unit,
        val positiveRatingClick: (String) -> Unit,
        val negativeRatingClick: (String) -> Unit,
        val onKeepSearchingClick: (String) -> Unit,
        val onTalkToUsClick: (String) -> Unit
    )
}
