/*
 * Declares the suspend network calls for configuration, conversations and their threads, help
 * articles, custom fields and agents. Each call may throw IOException, and the @Throws annotations
 * also expose it to Java callers as a checked exception. The interface fixes no order in which the
 * calls must be made.
 */
package network

import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import java.io.IOException

internal interface BeaconApiService {
    @Throws(IOException::class)
    suspend fun loadConfig(loadMode: LoadMode): BeaconConfigApi

    /**
     * Conversations are paged, and the page argument selects which slice is fetched.
     */
    @Throws(IOException::class)
    suspend fun fetchConversations(page: Int): BeaconConversationsApi

    @Throws(IOException::class)
    suspend fun getConversation(id: String): ConversationApi

    @Throws(IOException::class)
    suspend fun getUnreadCount(): Int

    /**
     * Threads of the conversation with this id are paged the same way as the conversation list.
     */
    @Throws(IOException::class)
    suspend fun getConversationThreads(
        id: String,
        page: Int
    ): ConversationThreadsApi

    @Throws(IOException::class)
    suspend fun getArticles(): List<ArticleApi>

    @Throws(IOException::class)
    suspend fun getArticleDetails(articleId: String): ArticleDetailsApi

    /**
     * Search results are paged separately for each query.
     */
    @Throws(IOException::class)
    suspend fun searchArticles(query: String, page: Int): ArticleSearchResponseApi

    /**
     * Returns nothing, so completing without an exception is the only sign of success.
     */
    @Throws(IOException::class)
    suspend fun markThreadRead(conversationId: String, threadId: String)

    @Throws(IOException::class)
    suspend fun getCustomFields(): List<CustomField>

    @Throws(IOException::class)
    suspend fun getAgents(): List<BeaconAgent>

    /**
     * Like markThreadRead, this returns nothing, and a failure shows up only as a thrown
     * exception.
     */
    @Throws(IOException::class)
    suspend fun submitArticleFeedback(articleId: String, rating: ArticleFeedbackBodyApi)
}
