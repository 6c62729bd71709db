package beacon.chat.rating

/**
 * The chat rating panel's one-off events (the type ChatRatingView names
 * AgentUnfurledMediaViewHolder).
 */
sealed class AgentUnfurledMediaViewHolder {
    /** Listen to the scene's transitions again (after a restored state). */
    object ObserveTransitions : AgentUnfurledMediaViewHolder()

    /** The panel's result, handed to the chat screen. */
    data class SendOutput(val output: CreateChatUseCase) : AgentUnfurledMediaViewHolder()

    /** Ask before typed feedback is thrown away. */
    object ShowDiscardDialog : AgentUnfurledMediaViewHolder()
}
