/*
 * Tells DiffUtil how to compare ArticleState items. Items match by articleId and contents by full
 * data equality. A change between two Success states yields a FeedbackUpdate payload only when
 * their derived feedback info differs, so the adapter can update just the feedback area.
 */
package app.article

import androidx.recyclerview.widget.DiffUtil

internal val diffCallback = object : DiffUtil.ItemCallback<ArticleState>() {
  override fun areItemsTheSame(
    oldItem: ArticleState,
    newItem: ArticleState
  ): Boolean {
    return oldItem.articleId == newItem.articleId
  }

  override fun areContentsTheSame(
    oldItem: ArticleState,
    newItem: ArticleState
  ): Boolean {
    return oldItem == newItem
  }

  override fun getChangePayload(
    oldItem: ArticleState,
    newItem: ArticleState
  ): Any? {
    // Any pairing that is not Success to Success, such as Loading to Success, returns null, which
    // leads to a full rebind.
    val oldSuccess = oldItem as? ArticleState.Success
    val newSuccess = newItem as? ArticleState.Success

    if (oldSuccess != null && newSuccess != null) {
      // Derived info is compared so that a change in the details' deviceHasLeftFeedback also
      // counts as a feedback change.
      val oldFeedbackInfo = oldSuccess.deriveFeedbackInfo()
      val newFeedbackInfo = newSuccess.deriveFeedbackInfo()
      val feedbackChanged = oldFeedbackInfo != newFeedbackInfo
      return if (feedbackChanged) {
        ArticleFeedbackUpdate.FeedbackUpdate(newSuccess.deriveFeedbackInfo())
      } else null
    }

    return null
  }
}
