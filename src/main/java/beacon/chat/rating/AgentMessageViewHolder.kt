package beacon.chat.rating

import chat.model.AssignedAgent

/**
 * The chat rating panel's actions (the type ChatRatingView names AgentMessageViewHolder).
 */
sealed class AgentMessageViewHolder {
    object RatingRequested : AgentMessageViewHolder()
    data class AgentAssigned(val agent: AssignedAgent) : AgentMessageViewHolder()
    object PositiveRatingClicked : AgentMessageViewHolder()
    object NeutralRatingClicked : AgentMessageViewHolder()
    object NegativeRatingClicked : AgentMessageViewHolder()

    /** The scene with the chosen rating and the collapsed feedback field has been reached. */
    object RatingSelectedShown : AgentMessageViewHolder()

    /** The collapsed feedback field was tapped. */
    object FeedbackFieldClicked : AgentMessageViewHolder()
    data class FeedbackChanged(val text: String) : AgentMessageViewHolder()
    data class FeedbackSubmitted(val text: String) : AgentMessageViewHolder()

    /** "No thanks". */
    object SkipClicked : AgentMessageViewHolder()

    /** Typed feedback may be thrown away. */
    object DiscardConfirmed : AgentMessageViewHolder()

    /** The button under the "rating sent" confirmation. */
    object ConfirmationClicked : AgentMessageViewHolder()
}
