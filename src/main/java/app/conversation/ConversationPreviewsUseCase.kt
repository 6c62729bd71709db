/*
 * Fetches one page of conversation previews from the API service and keeps only previews with
 * threads. The page's hasMore flag and a first-page flag go with them.
 */
package app.conversation

import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi
import network.BeaconApiService

internal class ConversationPreviewsUseCase(
    private val repository: BeaconApiService
) {
    suspend fun loadPage(page: Int): ConversationPreviewsPage {
        val response = repository.fetchConversations(page)
        val active = response.items.filterActiveConversations()
        val hasMore = response.paging.hasMore
        // Page numbering starts at 1 here, so only page 1 is marked first.
        val isFirstPage = page == 1

        return ConversationPreviewsPage(
            items = active,
            hasMore = hasMore,
            isFirstPage = isFirstPage
        )
    }

    private fun List<ConversationPreviewApi>.filterActiveConversations(): List<ConversationPreviewApi> {
        return filter {
            // A page can come back empty after filtering while hasMore is still true.
            it.threadCount > 0
        }
    }
}
