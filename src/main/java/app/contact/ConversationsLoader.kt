/*
 * Loads a page of the user's conversation previews and maps it to an email-check result. Users
 * without an email get `NotVerified` before any request. A loaded empty page becomes `Empty`, and
 * a failed load still carries its items and paging flag.
 */
package app.contact

import app.conversation.ConversationPreviewsUseCase
import app.email.EmailCheckResult
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi

internal class ConversationsLoader(
    private val dataStore: BeaconDatastore,
    private val getConversationsUseCase: ConversationPreviewsUseCase
) {
    private fun toConversationsState(conversations: List<ConversationPreviewApi>, hasMorePages: Boolean): EmailCheckResult =
        if (conversations.isEmpty()) EmailCheckResult.Empty else EmailCheckResult.Loaded(conversations, hasMorePages)

    /**
     * The page number is 1-based by default.
     */
    suspend fun loadConversations(page: Int = 1): EmailCheckResult {
        if (!dataStore.userHasEmail()) return EmailCheckResult.NotVerified
        val conversationsResult = getConversationsUseCase.loadPage(page)

        return if (conversationsResult.isLoaded) toConversationsState(conversationsResult.items, conversationsResult.hasMore)
        else EmailCheckResult.Unavailable(conversations = conversationsResult.items, hasMorePages = conversationsResult.hasMore)
    }
}
