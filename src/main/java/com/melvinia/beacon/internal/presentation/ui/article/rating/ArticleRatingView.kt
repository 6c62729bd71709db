/*
 * Inflates the rating layout into a vertical LinearLayout and switches it between two faces: the
 * question with yes and no buttons, and the answered text with optional follow-up buttons. bind
 * wires the clicks and resets to the question, answer swaps faces after a tap, and RatingState
 * reads which face is up through the question's visibility.
 */
package com.melvinia.beacon.internal.presentation.ui.article.rating

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import app.attachments.StringResolver
import app.ui.ext.setGone
import app.ui.ext.setVisibleOrGone
import app.ui.ext.show
import beacon.koin.BeaconKoinComponents
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject

/**
 * Asks whether the article helped; after a no it offers to keep searching or to talk to us.
 */
internal class ArticleRatingView(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), BeaconKoinComponents {

    class RatingClicks(
        val onPositiveClick: () -> Unit,
        val onNegativeClick: () -> Unit,
        val onKeepSearchingClick: () -> Unit,
        val onTalkToUsClick: () -> Unit
    )

    /**
     * Inner, so it reads this view's question row at call time rather than a snapshot.
     */
    inner class RatingState {
        /**
         * Runs [action] once the view no longer asks for a rating.
         */
        fun onReset(action: () -> Unit) {
            // isShown is also false when this view or any ancestor is hidden or it is detached, so
            // the action runs then too.
            if (!question.isShown) action()
        }
    }

    private val stringResolver: StringResolver by inject()
    private val question: View
    private val answered: TextView
    private val keepSearching: Button
    private val talkToUs: Button

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.hs_beacon_view_article_rating, this)
        question = ViewCompat.requireViewById(this, R.id.ratingQuestion)
        answered = ViewCompat.requireViewById(this, R.id.ratingAnswered)
        keepSearching = ViewCompat.requireViewById(this, R.id.ratingKeepSearching)
        talkToUs = ViewCompat.requireViewById(this, R.id.ratingTalkToUs)
        ViewCompat.requireViewById<TextView>(this, R.id.ratingQuestionText).text = stringResolver.ratingQuestion
        answered.text = stringResolver.ratingThanks
        keepSearching.text = stringResolver.keepSearchingText()
        talkToUs.text = stringResolver.getCantFindButtonText()
    }

    fun attachTo(container: View) {
        // One above the container's elevation, so the panel draws over it.
        elevation = container.elevation + 1
    }

    fun bind(docsOnly: Boolean, ratingClicks: RatingClicks) {
        show()
        // Reset before wiring, so a view bound again starts from the question.
        reset()
        ViewCompat.requireViewById<Button>(this, R.id.ratingYes).apply { text = stringResolver.ratingYes }.setOnClickListener {
            answer(false)
            ratingClicks.onPositiveClick()
        }
        ViewCompat.requireViewById<Button>(this, R.id.ratingNo).apply { text = stringResolver.ratingNo }.setOnClickListener {
            // Example: docsOnly true gives the thanks plus keep searching; false adds talk to us.
            // The yes button above passes unhelpful false, leaving only the thanks.
            answer(true, docsOnly)
            ratingClicks.onNegativeClick()
        }
        keepSearching.setOnClickListener { ratingClicks.onKeepSearchingClick() }
        talkToUs.setOnClickListener { ratingClicks.onTalkToUsClick() }
    }

    fun ratingState() = RatingState()

    fun reset() {
        question.show()
        listOf(answered, keepSearching, talkToUs).forEach { it.setGone() }
    }

    private fun answer(unhelpful: Boolean, docsOnly: Boolean = true) {
        question.setGone()
        answered.show()
        keepSearching.setVisibleOrGone(unhelpful)
        talkToUs.setVisibleOrGone(unhelpful && !docsOnly)
    }
}
