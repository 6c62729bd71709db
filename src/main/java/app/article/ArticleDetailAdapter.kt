/*
 * Shows a list of article states as ArticleDetailView cards in a RecyclerView, keyed and compared
 * by diffCallback. A normal bind rebuilds the whole card, while a bind carrying FeedbackUpdate
 * payloads only adjusts the feedback area. The adapter-wide docsOnly flag is passed into every
 * full bind, so a change made with setDocsOnly reaches only cards bound after it. Each holder
 * keeps its last bound state so that shouldAnimate can let the first card animate once, and only
 * after it has stopped loading.
 */
package app.article

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.common.widget.stack.CardStackViewAnimatorHelper

internal class ArticleDetailAdapter(
  private val articleDetailItemClicks: ArticleDetailView.ArticleDetailItemClicks
) :
  ListAdapter<ArticleState, ArticleDetailAdapter.ArticleDetailViewHolder>(
    diffCallback
  ) {

  private var docsOnly = false

  class ArticleDetailViewHolder(articleDetailItemView: ArticleDetailView) :
    RecyclerView.ViewHolder(articleDetailItemView),
    CardStackViewAnimatorHelper {

    /**
     * Last state given to bind, which shouldAnimate reads to hold off animating while the card is
     * still Loading.
     */
    private var article: ArticleState? = null
    /**
     * Set the first time shouldAnimate returns true, so this holder never animates again, even
     * after it is recycled and rebound.
     */
    private var hasAnimated = false

    private val articleView: ArticleDetailView = articleDetailItemView

    fun resetView() {
      articleView.resetLayoutMargin()
    }

    fun bind(
      article: ArticleState,
      docsOnly: Boolean,
      articleDetailItemClicks: ArticleDetailView.ArticleDetailItemClicks
    ) {
      this.article = article
      articleView.bind(article, adapterPosition, docsOnly, articleDetailItemClicks)
    }

    fun hideFeedbackPrompt() = articleView.resetRating()

    /**
     * Example: a holder at position 0 bound to Loading returns false; once it is rebound with
     * Success it returns true one time, then false from then on.
     */
    override fun shouldAnimate(): Boolean {
      val animate = hasAnimated.not() &&
        adapterPosition == 0 &&
        article !is ArticleState.Loading

      if (animate) hasAnimated = true

      return animate
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleDetailViewHolder {
    val articleDetailItemView = ArticleDetailView(parent.context)
    // Cards fill the list's width and take only the height their content needs.
    articleDetailItemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    return ArticleDetailViewHolder(articleDetailItemView)
  }

  override fun onBindViewHolder(
    holder: ArticleDetailViewHolder,
    position: Int
  ) {
    val article = getItem(position)
    holder.bind(article, docsOnly, articleDetailItemClicks)
  }

  override fun onBindViewHolder(
    holder: ArticleDetailViewHolder,
    position: Int,
    payloads: MutableList<Any>
  ) {
    // An empty payload list asks for a full rebind; otherwise only FeedbackUpdate payloads are
    // applied and any other payload is ignored.
    if (payloads.isEmpty()) {
      onBindViewHolder(holder, position)
    } else {
      payloads.forEach { payload ->
        when (payload) {
          is ArticleFeedbackUpdate.FeedbackUpdate ->
            bindFeedbackUpdate(holder, payload)
        }
      }
    }
  }

  fun setDocsOnly(value: Boolean) {
    docsOnly = value
  }

  private fun bindFeedbackUpdate(
    holder: ArticleDetailViewHolder,
    feedbackUpdate: ArticleFeedbackUpdate.FeedbackUpdate
  ) {
    val feedbackInfo = feedbackUpdate.feedbackInfo
    // Branches are tested in order, so sending wins over an error and an error wins over
    // hasLeftFeedBack; when no flag is set the card is left as it is.
    when {
      feedbackInfo.isSendingFeedback -> {
        // Nothing to update while feedback is being sent
      }
      feedbackInfo.errorSendingFeedback -> {
        if (feedbackInfo.ignoreError) {
          // The error has been acknowledged, reset the view
          holder.resetView()
        } else {
          // The error has not been acknowledged yet
          holder.hideFeedbackPrompt()
        }
      }
      feedbackInfo.hasLeftFeedBack -> {
        // Feedback has been sent, reset the view
        holder.resetView()
      }
    }
  }
}
