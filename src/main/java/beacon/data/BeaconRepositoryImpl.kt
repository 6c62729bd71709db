/*
 * Forwards most calls straight to the remote API service, but keeps two time-limited caches: the
 * beacon config and the agent list. A fetched config is stored in the datastore as raw config,
 * while reads go through the datastore's override-applied config. That config is then pushed into
 * the shared color scheme and string resolver. Refresh timestamps live only in this instance's
 * memory, so a new instance treats both caches as expired on first use.
 */
package beacon.data

import app.attachments.ColorScheme
import app.attachments.StringResolver
import app.beacon.remote.BeaconApiService
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.util.DeviceTime
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.extensions.parseColor
import network.BeaconRepository
import network.LoadMode
import org.threeten.bp.LocalDateTime

internal class BeaconRepositoryImpl(
    private val apiClient: BeaconApiService,
    private val datastore: BeaconDatastore,
    private val beaconColors: ColorScheme,
    private val stringResolver: StringResolver,
    private val deviceTime: DeviceTime
) : BeaconRepository {

    companion object {
        /**
         * Config counts as fresh for 60 seconds after its last fetch, agents for 180.
         */
        private const val CONFIG_CACHE_EXPIRATION_SECONDS = 60L
        private const val AGENTS_CACHE_EXPIRATION_SECONDS = 180L
    }

    /**
     * Null until the first fetch; isCacheExpired treats null as expired.
     */
    private var lastConfigRefresh: LocalDateTime? = null
    private var lastAgentsRefresh: LocalDateTime? = null

    private fun cacheConfig(beaconConfig: BeaconConfigApi) {
        datastore.rawConfig = beaconConfig
        lastConfigRefresh = deviceTime.now
    }

    /**
     * An invalid override-applied config counts as stale whatever its age, so DEFAULT mode
     * refetches it.
     */
    private fun isConfigStale(): Boolean {
        return !datastore.configWithOverrides.isValid() ||
            isCacheExpired(lastConfigRefresh, CONFIG_CACHE_EXPIRATION_SECONDS)
    }

    private fun isCacheExpired(lastRefreshTime: LocalDateTime?, maxDurationOfCache: Long): Boolean {
        // Example with a 60-second limit and a refresh at t: at t+61s, now minus 60 is t+1s, which
        // is after t, so it is expired; at exactly t+60s the two are equal, isAfter is false and
        // the cache still counts as fresh.
        return lastRefreshTime == null || deviceTime.now.minusSeconds(maxDurationOfCache).isAfter(lastRefreshTime)
    }

    private fun applyConfig(beaconConfig: BeaconConfigApi) {
        // An invalid config leaves the current color and labels untouched.
        if (!beaconConfig.isValid()) return
        val parsedColor = beaconConfig.display.color.parseColor()
        beaconColors.primaryColor = parsedColor
        stringResolver.labels = beaconConfig.labels
    }

    override suspend fun fetchConversations(page: Int): BeaconConversationsApi {
        return apiClient.getConversations(page)
    }

    override suspend fun searchArticles(query: String, page: Int): ArticleSearchResponseApi {
        return apiClient.searchArticles(query, page)
    }

    override suspend fun submitArticleFeedback(articleId: String, rating: ArticleFeedbackBodyApi) {
        apiClient.submitArticleFeedback(articleId, rating)
    }

    override suspend fun markThreadRead(conversationId: String, threadId: String) {
        apiClient.deleteThread(conversationId, threadId)
    }

    override suspend fun getArticleDetails(articleId: String): ArticleDetailsApi {
        return apiClient.getArticleDetails(articleId)
    }

    override suspend fun getArticles(): List<ArticleApi> {
        return apiClient.getArticles()
    }

    override suspend fun loadConfig(loadMode: LoadMode): BeaconConfigApi {
        when (loadMode) {
            // DEFAULT fetches only when stale, REMOTE_ONLY fetches every time, and CACHE never
            // touches the network; if getConfig throws, the stored config and timestamp stay as
            // they were.
            LoadMode.DEFAULT -> {
                if (isConfigStale()) {
                    cacheConfig(apiClient.getConfig())
                }
            }
            LoadMode.REMOTE_ONLY -> cacheConfig(apiClient.getConfig())
            LoadMode.CACHE -> Unit
        }
        // Returns the datastore's override-applied config rather than the raw API response, even
        // right after a fetch.
        val config = datastore.configWithOverrides
        applyConfig(config)
        return config
    }

    override suspend fun getConversationThreads(id: String, page: Int): ConversationThreadsApi {
        return apiClient.getConversationThreads(id, page)
    }

    override suspend fun getConversation(id: String): ConversationApi {
        return apiClient.getConversation(id)
    }

    override suspend fun getUnreadCount(): Int {
        return apiClient.getUnreadCount()
    }

    override suspend fun getCustomFields(): List<CustomField> {
        // When custom fields are disabled in the contact form options, no request is made.
        return if (datastore.contactFormOptions.customFieldsEnabled) apiClient.getCustomFields() else emptyList()
    }

    override suspend fun getAgents(): List<BeaconAgent> {
        // An empty cached list counts as a miss, so an empty agent list is refetched on every
        // call.
        if (datastore.agents.isNotEmpty() && !isCacheExpired(lastAgentsRefresh, AGENTS_CACHE_EXPIRATION_SECONDS)) {
            return datastore.agents
        }
        datastore.agents = apiClient.getAgents()
        // Stamped only after the fetch succeeds; a throwing getAgents leaves the old timestamp.
        lastAgentsRefresh = deviceTime.now
        // Reads back from the datastore instead of returning the fetched list directly.
        return datastore.agents
    }
}
