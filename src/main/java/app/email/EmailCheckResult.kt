package app.email

import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi

/**
 * The previous conversations, or why they can't be shown yet.
 */
sealed class EmailCheckResult {
    object NotVerified : EmailCheckResult()
    object Empty : EmailCheckResult()
    object EmptyEmail : EmailCheckResult()
    object InvalidEmail : EmailCheckResult()
    data class Loaded(val conversations: List<ConversationPreviewApi>, val hasMorePages: Boolean) : EmailCheckResult()
    data class Unavailable(val conversations: List<ConversationPreviewApi>, val hasMorePages: Boolean) : EmailCheckResult()
}
