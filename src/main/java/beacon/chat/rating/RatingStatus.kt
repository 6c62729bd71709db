package beacon.chat.rating

/**
 * Where the chat rating panel is: idle, asking for a rating, taking feedback (collapsed or
 * expanded), or done (sent or skipped).
 */
enum class RatingStatus {
    IDLE, RATING, ADDING_FEEDBACK_COLLAPSED, ADDING_FEEDBACK_EXPANDED, RATING_SENT, RATING_SKIPPED
}
