/*
 * Models each article card as loading, load error, not found, or success with details and feedback
 * UI flags. Every state exposes the articleId that the list diff uses to match items.
 */
package app.article

import com.melvinia.beacon.internal.core.model.ArticleDetailsApi

internal sealed class ArticleState {
  abstract val articleId: String

  data class Success(
    val detailsApi: ArticleDetailsApi,
    val feedbackInfo: ArticleFeedbackInfoUiState = ArticleFeedbackInfoUiState()
  ) : ArticleState() {
    override val articleId: String
      get() = detailsApi.id

    /**
     * Replaces the stored hasLeftFeedBack with the details' deviceHasLeftFeedback and treats null
     * as false; the other flags are kept. Example: stored true with deviceHasLeftFeedback null
     * gives false.
     */
    fun deriveFeedbackInfo(): ArticleFeedbackInfoUiState {
      return feedbackInfo.copy(
        hasLeftFeedBack = detailsApi.deviceHasLeftFeedback == true
      )
    }

    data class ArticleFeedbackInfoUiState(
      val hasLeftFeedBack: Boolean = false,
      val isSendingFeedback: Boolean = false,
      val errorSendingFeedback: Boolean = false,
      val ignoreError: Boolean = false
    )
  }

  data class Loading(override val articleId: String) : ArticleState()
  data class LoadingError(override val articleId: String) : ArticleState()
  data class NotFound(override val articleId: String) : ArticleState()
}
