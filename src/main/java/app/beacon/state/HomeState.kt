package app.beacon.state

import app.beacon.ui.HomeTab
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.FocusMode

internal sealed class HomeState {
    abstract val signature: String

    data class ArticlesLoaded(override val signature: String, val suggestedArticles: List<ArticleUI>) : HomeState()

    data class ConversationHomeState(
        val homeTab: HomeTab,
        val suggestedArticles: List<ArticleUI>,
        val agents: List<BeaconAgent>,
        val showPreviousConversations: Boolean,
        val showChatOption: Boolean,
        val focusMode: FocusMode,
        override val signature: String
    ) : HomeState()

    data class ChatAgentsState(
        val showPreviousMessages: Boolean,
        val showChatOption: Boolean,
        val chatEnabled: Boolean,
        val agents: List<BeaconAgent>,
        override val signature: String
    ) : HomeState()
}
