package beacon.chat.rating

/**
 * What the chat rating panel hands to the chat screen (the type ChatRatingView names
 * CreateChatUseCase): the rating given, the rating skipped, or the closing confirmation tapped.
 */
sealed class CreateChatUseCase {
    /** The customer rated the chat, with [feedback] if any was typed. */
    data class Rated(val rating: CustomerTypingUseCase.Rating, val feedback: String?) : CreateChatUseCase()

    data object Skipped : CreateChatUseCase()

    data object Confirmed : CreateChatUseCase()
}
