package beacon.chat.rating

import beacon.chat.rating.AgentMessageViewHolder as Action
import beacon.chat.rating.AgentUnfurledMediaViewHolder as RatingEvent
import beacon.chat.rating.CustomerTypingUseCase as RatingState
import com.melvinia.beacon.ui.R
import com.melvinia.common.mvi.MviCoroutineConfig
import com.melvinia.common.mvi.MviReducer

/**
 * The chat rating panel: a rating is chosen, feedback may be typed (up to
 * [MAX_FEEDBACK_LENGTH] characters), and the rating is sent or skipped. The result leaves once
 * as [RatingEvent.SendOutput].
 */
class ChatRatingReducer(coroutineConfig: MviCoroutineConfig) :
    MviReducer<Action, RatingState, RatingEvent>(coroutineConfig) {

    override val reducerName: String = "ChatRatingReducer"

    override val initialState: RatingState = RatingState()

    override fun reduce(action: Action, previousState: RatingState) {
        when (action) {
            is Action.AgentAssigned -> assignAgent(action, previousState)
            is Action.RatingRequested -> requestRating(previousState)
            is Action.PositiveRatingClicked -> selectRating(RatingState.Rating.POSITIVE, previousState)
            is Action.NeutralRatingClicked -> selectRating(RatingState.Rating.NEUTRAL, previousState)
            is Action.NegativeRatingClicked -> selectRating(RatingState.Rating.NEGATIVE, previousState)
            // The scene the state asked for is on screen; the state already says so.
            is Action.RatingSelectedShown -> Unit
            is Action.FeedbackFieldClicked -> expandFeedback(previousState)
            is Action.FeedbackChanged -> feedbackChanged(action.text, previousState)
            is Action.FeedbackSubmitted -> submit(action.text, previousState)
            is Action.SkipClicked -> skipRequested(previousState)
            is Action.DiscardConfirmed -> skip(previousState)
            is Action.ConfirmationClicked -> postEvent(RatingEvent.SendOutput(CreateChatUseCase.Confirmed))
        }
    }

    /**
     * A restored panel that was taking feedback listens to its scene again; one still asking
     * for a rating restarts the rating transition, which listens by itself.
     */
    override fun restoreState(state: RatingState) {
        super.restoreState(state)
        if (state.isTakingFeedback()) {
            postEvent(RatingEvent.ObserveTransitions)
        }
    }

    private fun assignAgent(action: Action.AgentAssigned, previousState: RatingState) {
        // The same agent again posts nothing, so a rating under way is not drawn again.
        if (previousState.assignedAgent == action.agent) return
        postState(previousState.copy(assignedAgent = action.agent))
    }

    private fun requestRating(previousState: RatingState) {
        // Asked once: a rating already under way or finished is not restarted.
        if (previousState.ratingStatus != RatingStatus.IDLE) return
        postState(previousState.copy(ratingStatus = RatingStatus.RATING))
    }

    private fun selectRating(rating: RatingState.Rating, previousState: RatingState) {
        val status = when (previousState.ratingStatus) {
            RatingStatus.RATING, RatingStatus.ADDING_FEEDBACK_COLLAPSED -> RatingStatus.ADDING_FEEDBACK_COLLAPSED
            RatingStatus.ADDING_FEEDBACK_EXPANDED -> RatingStatus.ADDING_FEEDBACK_EXPANDED
            // Not asking for a rating (idle, or already sent or skipped): the tap is ignored.
            else -> return
        }
        postState(
            previousState.copy(
                rating = rating,
                ratingStatus = status,
                isDoneEnabled = previousState.charCount <= MAX_FEEDBACK_LENGTH
            )
        )
    }

    private fun expandFeedback(previousState: RatingState) {
        if (previousState.ratingStatus != RatingStatus.ADDING_FEEDBACK_COLLAPSED) return
        postState(previousState.copy(ratingStatus = RatingStatus.ADDING_FEEDBACK_EXPANDED))
    }

    private fun feedbackChanged(text: String, previousState: RatingState) {
        val count = text.length
        val tooLong = count > MAX_FEEDBACK_LENGTH
        postState(
            previousState.copy(
                charCount = count,
                showCharCount = count > 0,
                charCountColor = if (tooLong) {
                    R.color.hs_beacon_chat_rating_char_count_exceeded
                } else {
                    R.color.hs_beacon_chat_rating_char_count
                },
                isDoneEnabled = previousState.rating != null && !tooLong && previousState.isTakingFeedback()
            )
        )
    }

    private fun submit(text: String, previousState: RatingState) {
        if (previousState.rating == null) return
        if (text.length > MAX_FEEDBACK_LENGTH) return
        postState(previousState.copy(ratingStatus = RatingStatus.RATING_SENT, isDoneEnabled = false))
    }

    /**
     * "No thanks" with typed feedback asks first; without, the rating is skipped at once.
     */
    private fun skipRequested(previousState: RatingState) {
        if (previousState.charCount > 0) {
            postEvent(RatingEvent.ShowDiscardDialog)
        } else {
            skip(previousState)
        }
    }

    private fun skip(previousState: RatingState) {
        postState(previousState.copy(ratingStatus = RatingStatus.RATING_SKIPPED, isDoneEnabled = false))
        postEvent(RatingEvent.SendOutput(CreateChatUseCase.Skipped))
    }

    private fun RatingState.isTakingFeedback() =
        ratingStatus == RatingStatus.ADDING_FEEDBACK_COLLAPSED || ratingStatus == RatingStatus.ADDING_FEEDBACK_EXPANDED

    companion object {
        const val MAX_FEEDBACK_LENGTH = 1000
    }
}
