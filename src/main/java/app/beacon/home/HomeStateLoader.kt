/*
 * Builds the home screen state: loadHomeState stores a non-blank signature, fetches the config,
 * runs customer identification, then picks a HomeState shape from the messaging and docs flags.
 * Messaging with docs gives ConversationHomeState, messaging alone gives ChatAgentsState, docs
 * alone gives ArticlesLoaded, and neither throws HomeUnavailableException. The two messaging
 * builders share datastore.hasPreviousConversations: each writes it from the unread count before
 * reading it back through canShowPreviousMessages.
 */
package app.beacon.home

import app.beacon.home.ConfigRepository.ConfigResult
import app.beacon.state.HomeState
import app.beacon.ui.HomeTab
import app.beacon.ui.HomeUnavailableException
import app.beacon.usecase.GetArticleSuggestionsUseCase
import chat.sync2.ChatAgentAvailabilityUseCase
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.FocusMode
import network.BeaconRepository

/**
 * Resolves the home screen state for a given signature and optional selected tab.
 */
internal class HomeStateLoader(
    private val datastore: BeaconDatastore,
    private val repository: BeaconRepository,
    private val identifyCustomerUseCase: IdentifyCustomerUseCase,
    private val chatAgentAvailabilityUseCase: ChatAgentAvailabilityUseCase,
    private val getArticleSuggestionsUseCase: GetArticleSuggestionsUseCase,
    private val getConfigUseCase: ConfigRepository,
) {
    suspend fun loadHomeState(
        signature: String,
        homeTab: HomeTab?,
        askTabSelectedOverride: Boolean,
    ): HomeState {
        // A blank signature leaves the stored one unchanged, but the blank value is still passed
        // into the returned state.
        if (signature.isNotBlank()) {
            datastore.signature = signature
        }

        // A config failure is rethrown as its own error, so no later step (identify, agents,
        // articles) runs.
        val config = when (val result = getConfigUseCase.getConfig()) {
            is ConfigResult.ConfigSuccess -> result.config
            is ConfigResult.ConfigFailure -> throw result.error
        }

        // Its result is not read here; it runs for its effect on the datastore's identify flag.
        identifyCustomerUseCase.identify()

        // Agents are fetched only when messaging is on; the docs-only path never uses them.
        val agents = if (config.messagingEnabled) {
            repository.getAgents()
        } else {
            emptyList()
        }

        val focusMode = if (askTabSelectedOverride) {
            FocusMode.ASK_FIRST
        } else {
            config.display.focusMode
        }

        // An explicit tab wins; otherwise ASK_FIRST maps to ASK. Example: override true with a
        // null homeTab gives focusMode ASK_FIRST and tab ASK, while override false, a config mode
        // other than ASK_FIRST and a null tab give DEFAULT.
        val resolvedHomeTab = homeTab ?: if (focusMode == FocusMode.ASK_FIRST) {
            HomeTab.ASK
        } else {
            HomeTab.DEFAULT
        }

        return when {
            config.messagingEnabled && config.docsEnabled -> {
                buildConversationState(
                    signature = signature,
                    homeTab = resolvedHomeTab,
                    focusMode = focusMode,
                    chatEnabled = config.messaging.chatEnabled,
                    agents = agents,
                )
            }
            config.messagingEnabled -> {
                buildChatState(
                    signature = signature,
                    chatEnabled = config.messaging.chatEnabled,
                    agents = agents,
                )
            }
            config.docsEnabled -> loadArticles(signature)
            else -> throw HomeUnavailableException()
        }
    }

    private suspend fun loadArticles(signature: String): HomeState.ArticlesLoaded {
        val articles = toArticleUi(getArticleSuggestionsUseCase.execute())
        return HomeState.ArticlesLoaded(
            signature = signature,
            suggestedArticles = articles,
        )
    }

    private suspend fun buildConversationState(
        signature: String,
        homeTab: HomeTab,
        focusMode: FocusMode,
        chatEnabled: Boolean,
        agents: List<BeaconAgent>,
    ): HomeState.ConversationHomeState {
        val chatAvailable = isChatAvailable(chatEnabled)
        // Must be written before canShowPreviousMessages below, which reads this datastore field
        // rather than a local value.
        datastore.hasPreviousConversations =
            fetchHasPreviousConversations()
        return HomeState.ConversationHomeState(
            homeTab = homeTab,
            suggestedArticles = toArticleUi(getArticleSuggestionsUseCase.execute()),
            agents = agents,
            showPreviousConversations = canShowPreviousMessages(),
            showChatOption = chatAvailable,
            focusMode = focusMode,
            signature = signature,
        )
    }

    private suspend fun buildChatState(
        signature: String,
        chatEnabled: Boolean,
        agents: List<BeaconAgent>,
    ): HomeState.ChatAgentsState {
        datastore.hasPreviousConversations =
            fetchHasPreviousConversations()
        return HomeState.ChatAgentsState(
            showPreviousMessages = canShowPreviousMessages(),
            showChatOption = isChatAvailable(chatEnabled),
            chatEnabled = chatEnabled,
            agents = agents,
            signature = signature,
        )
    }

    /**
     * Without an email no request is made; otherwise any unread count above zero counts as having
     * previous conversations.
     */
    private suspend fun fetchHasPreviousConversations(): Boolean = if (!datastore.userHasEmail()) {
        false
    } else {
        repository.getUnreadCount() > 0
    }

    /**
     * Availability is queried only when chat is enabled in the config.
     */
    private suspend fun isChatAvailable(chatEnabled: Boolean): Boolean = if (chatEnabled) {
        chatAgentAvailabilityUseCase.isAvailable()
    } else {
        false
    }

    private fun toArticleUi(
        suggestions: List<ArticleApi>,
    ): List<ArticleUI> = suggestions.map { ArticleUI.fromApi(it) }

    /**
     * True only when previous messages are enabled in the datastore and the flag set by
     * fetchHasPreviousConversations is true.
     */
    private fun canShowPreviousMessages(): Boolean =
        datastore.enablePreviousMessages && datastore.hasPreviousConversations
}
