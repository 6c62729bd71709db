/*
 * Keeps a stack of open article ids, newest at index 0, and a store holding each article's state.
 * Opening an article either retains its stored state or stores a Loading state and fetches the
 * article; closing releases it. Loads and ratings run in the reducer's scope and write back
 * through update, which writes only articles the store still holds. Every change ends by
 * publishing the whole stack as Articles.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import app.article.ArticleState
import app.article.ArticleStateStore
import app.attachments.CustomTabsLauncher
import app.ui.action.Action
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import kotlinx.coroutines.launch
import network.BeaconRepository
import retrofit2.HttpException
import viewmodel.Reducer

/**
 * The stack of open articles: each is loaded from the API, read, rated and closed.
 */
internal class ArticleReducer(
    private val articleRepository: BeaconRepository,
    private val datastore: BeaconDatastore,
    private val customTabsLauncher: CustomTabsLauncher,
    private val articleStateStore: ArticleStateStore
) : Reducer() {

    sealed class ArticleAction : Action {
        data class Open(val articleId: String) : ArticleAction()
        data class Close(val position: Int) : ArticleAction()
        data class Link(val url: String, val linkedArticles: Map<String, String>) : ArticleAction()
        data class Rate(val articleId: String, val helpful: Boolean) : ArticleAction()
        data class Reload(val articleId: String) : ArticleAction()
    }

    /**
     * The open articles, the newest first.
     */
    data class Articles(val articles: List<ArticleState>, val docsOnly: Boolean)

    /**
     * Ids may repeat, because opening an article already open pushes it again; Close works by
     * position, not by id.
     */
    private val stack = mutableListOf<String>()

    @Synchronized
    override fun reduce(action: Action) {
        when (action) {
            is ArticleAction.Open -> open(action.articleId)
            is ArticleAction.Close -> stack.removeAt(action.position).let {
                articleStateStore.release(it)
                publish()
            }
            is ArticleAction.Link -> action.linkedArticles[action.url]?.let { open(it) }
                ?: customTabsLauncher.launch(action.url)
            is ArticleAction.Rate -> rate(action.articleId, action.helpful)
            is ArticleAction.Reload -> load(action.articleId)
        }
    }

    private fun open(articleId: String) {
        // The id is pushed before the store check, so the publish in either branch already
        // includes it.
        stack.add(0, articleId)
        if (articleStateStore.getArticle(articleId) != null) {
            articleStateStore.retain(articleId)
            return publish()
        }
        articleStateStore.putArticle(ArticleState.Loading(articleId))
        load(articleId)
    }

    private fun load(articleId: String) {
        update(ArticleState.Loading(articleId))
        scope.launch {
            val loaded = try {
                ArticleState.Success(articleRepository.getArticleDetails(articleId))
            } catch (e: HttpException) {
                // A 404 becomes NotFound; any other HTTP code, or any other exception, becomes
                // LoadingError.
                if (e.code() == 404) ArticleState.NotFound(articleId) else ArticleState.LoadingError(articleId)
            } catch (e: Exception) {
                ArticleState.LoadingError(articleId)
            }
            update(loaded)
        }
    }

    private fun rate(articleId: String, helpful: Boolean) {
        // Only an article that loaded successfully can be rated; otherwise nothing happens.
        val article = articleStateStore.getSuccess(articleId) ?: return
        // Both outcomes below copy the article as it was read before this line, so
        // isSendingFeedback returns to its earlier value. Success then marks the feedback as left,
        // and failure sets the error flag instead.
        update(article.copy(feedbackInfo = article.feedbackInfo.copy(isSendingFeedback = true)))
        scope.launch {
            update(
                try {
                    articleRepository.submitArticleFeedback(articleId, ArticleFeedbackBodyApi(helpful))
                    article.copy(detailsApi = article.detailsApi.copy(deviceHasLeftFeedback = true))
                } catch (e: Exception) {
                    article.copy(feedbackInfo = article.feedbackInfo.copy(errorSendingFeedback = true))
                }
            )
        }
    }

    /**
     * This method, reduce and publish all lock the same object, so coroutine results and incoming
     * actions never interleave their writes.
     */
    @Synchronized
    private fun update(article: ArticleState) {
        if (articleStateStore.getArticle(article.articleId) != null) articleStateStore.putArticle(article)
        publish()
    }

    @Synchronized
    private fun publish() {
        // docsOnly is the inverse of the datastore's messaging flag, read again on each publish.
        postState(Articles(stack.mapNotNull { articleStateStore.getArticle(it) }, !datastore.messagingEnabled))
    }
}
