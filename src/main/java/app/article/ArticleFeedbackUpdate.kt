/*
 * Payload holding new feedback info for a partial card rebind.
 */
package app.article

internal sealed class ArticleFeedbackUpdate {
  data class FeedbackUpdate(
    val feedbackInfo: ArticleState.Success.ArticleFeedbackInfoUiState
  ) : ArticleFeedbackUpdate()
}
