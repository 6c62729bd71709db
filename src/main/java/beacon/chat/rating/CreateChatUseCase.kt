package beacon.chat.rating

/**
 * What the chat rating panel hands to the chat screen (the type ChatRatingView names
 * CreateChatUseCase): the rating skipped, or the closing confirmation under the thanks for a
 * rating tapped.
 */
sealed class CreateChatUseCase {
    data object Skipped : CreateChatUseCase()

    data object Confirmed : CreateChatUseCase()
}
