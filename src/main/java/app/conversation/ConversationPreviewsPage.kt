package app.conversation

import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi

data class ConversationPreviewsPage(
    val items: List<ConversationPreviewApi>,
    val hasMore: Boolean,
    val isFirstPage: Boolean,
    val isLoaded: Boolean = true
)
