/*
 * The rating panel's state, saved as a Parcelable. Its defaults describe an idle panel with no
 * rating chosen, no agent, the character count hidden at zero and Done disabled.
 */
package beacon.chat.rating

import android.os.Parcelable
import androidx.annotation.ColorRes
import chat.model.AssignedAgent
import com.melvinia.beacon.ui.R
import kotlinx.parcelize.Parcelize

/**
 * The chat rating panel's view state (the type ChatRatingView names CustomerTypingUseCase).
 */
@Parcelize
data class CustomerTypingUseCase(
    val ratingStatus: RatingStatus = RatingStatus.IDLE,
    val rating: Rating? = null,
    val assignedAgent: AssignedAgent? = null,
    val charCount: Int = 0,
    val showCharCount: Boolean = false,
    @ColorRes val charCountColor: Int = R.color.hs_beacon_chat_rating_char_count,
    val isDoneEnabled: Boolean = false
) : Parcelable {

    /**
     * The ratings the user can choose; a null rating in the state means none is chosen yet.
     */
    enum class Rating { POSITIVE, NEUTRAL, NEGATIVE }
}
