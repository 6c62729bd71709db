/*
 * Runs the chat-rating panel inside the chat screen's MotionLayout as an MVI view. Clicks, text
 * edits and keyboard changes become AgentMessageViewHolder intents sent to the injected view
 * model. Each CustomerTypingUseCase state passed to render updates the rating icons, the agent
 * info and the character counter, and picks the scene to move to. AgentUnfurledMediaViewHolder
 * events from the view model register the transition listener, show a discard dialog or publish a
 * CreateChatUseCase output through eventLiveData. While rating is active, layout and scroll
 * listeners on the chat history list share scrollOffset so the list follows the keyboard.
 */
package beacon.chat.rating

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.RecyclerView
import app.attachments.ColorScheme
import app.attachments.StringResolver
import app.ui.ext.applyButtonColors
import app.ui.ext.fadeInWithTranslation
import app.ui.ext.fadeOut
import app.ui.ext.focusAndShowKeyboard
import app.ui.ext.hideKeyboard
import app.ui.ext.isLandscape
import app.ui.ext.moveCursorToEnd
import app.ui.ext.moveCursorToStart
import app.ui.ext.addTextChangedListener
import com.airbnb.lottie.LottieAnimationView
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.a_2
import com.melvinia.beacon.ui.R
import com.melvinia.common.coroutines.EventFlow
import com.melvinia.common.lifecycle.Event
import com.melvinia.common.mvi.MviView
import com.melvinia.common.mvi.MviViewModel
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import kotlinx.android.extensions.LayoutContainer
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import timber.log.Timber
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.absoluteValue
import beacon.koin.BeaconKoinComponents
import chat.model.AssignedAgent
import app.ui.ext.exhaustive

/**
 * The constructor is private, so instances come only from create, which supplies the activity's
 * MotionLayout and calls bindLifecycleOwner.
 */
class ChatRatingView private constructor(
    override val containerView: MotionLayout,
    private val motionSceneDelegate: a_2
) : MviView<AgentMessageViewHolder, CustomerTypingUseCase, AgentUnfurledMediaViewHolder>, LayoutContainer,
    BeaconKoinComponents {

    /**
     * Maps view ids to views already found, so repeated findCachedView calls for the same id skip
     * findViewById.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Resolved by the CV_CHAT_RATING qualifier; every user action and every state or event for
     * this panel goes through this instance.
     */
    override val viewModel: MviViewModel<AgentMessageViewHolder, CustomerTypingUseCase, AgentUnfurledMediaViewHolder> by inject(
        qualifier = named("CV_CHAT_RATING")
    )

    private val ratingStrings: StringResolver by inject()
    private val ratingStyle: ColorScheme by inject()

    /**
     * Holds outputs set by publishOutput; eventLiveData exposes them to observers.
     */
    private val eventFlow = EventFlow<CreateChatUseCase>()

    /**
     * Registered by observeTransitionChanges and removed in publishOutput, so scene callbacks
     * reach this view only while rating is in progress.
     */
    private val transitionListener = object : TransitionAdapter() {
        override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
            // MotionLayout reports -1 when no constraint set is current, so there is nothing to
            // enable or focus.
            if (currentId == -1) return

            // The add-feedback transition and the edit field are enabled only in the portrait or
            // landscape add-feedback scene and are disabled in every other scene.
            val canAddFeedback = isAddFeedbackSceneId(currentId)
            setTransitionEnabled(canAddFeedback)
            findCachedView<EditText>(R.id.ratingFeedbackEditMode).isEnabled = canAddFeedback
            // Only the two add-feedback scenes fall through to refreshKeyboard; the
            // rating-selected scene reports RatingSelectedShown, and every other scene returns.
            when (currentId) {
                addFeedbackState -> {
                    // In landscape the portrait add-feedback scene does not take focus; a tap on
                    // the field or an open keyboard moves to the landscape scene, and
                    // refreshKeyboard runs there.
                    if (isActivityVisible()) {
                        return
                    }
                }
                addFeedbackLandscapeState -> Unit
                ratingSelectedState -> {
                    viewModel.interpret(AgentMessageViewHolder.RatingSelectedShown)
                    return
                }
                else -> return
            }

            refreshKeyboard()
        }

        override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
            // Keep the keyboard open only while moving into one of the add feedback scenes;
            // otherwise hide it
            if (isActivityVisible().not() || !isAddFeedbackSceneId(endId)) {
                hideKeyboard()
            }
        }
    }
    /**
     * Sum of dy scrolled during the current user scroll. ChatHistoryScrollListener writes it and
     * the layout-change listener reads it, which caps the shift back when the list grows.
     */
    private val scrollOffset = AtomicInteger(0)
    /**
     * Lazy so the same listener instance is added and removed by toggleScrollListeners. Example:
     * oldBottom 1000 and bottom 700 give 300, and the list scrolls down 300. oldBottom 700 and
     * bottom 1000 give -300; with scrollOffset -120 the list scrolls -120, and with scrollOffset
     * -400 it scrolls -300.
     */
    private val layoutChangeListener by lazy {
        View.OnLayoutChangeListener { view, _, _, _, bottom, _, _, _, oldBottom ->
            val scrollDistance = oldBottom - bottom
            // If there is no scroll distance, do nothing
            // If the view is null, do nothing
            if (abs(scrollDistance) > 0 && view != null) {
                // Post the scrolling to the next frame in the view cycle
                view.post {
                    // If the new bottom is not above the old bottom (keyboard is closing)
                    // and the offset from user-scrolling is smaller than the current delta,
                    // scroll by the user's offset instead of the delta
                    val target =
                        if (scrollDistance > 0 || scrollOffset.get().absoluteValue >= scrollDistance.absoluteValue) {
                            scrollDistance
                        } else {
                            scrollOffset.get()
                        }
                    view.scrollBy(0, target)
                }
            }
        }
    }
    /**
     * Lazy for the same reason as layoutChangeListener: removal must get the instance that was
     * added.
     */
    private val scrollListener by lazy { ChatHistoryScrollListener(this) }

    /**
     * The scene and transition ids below are getters, so each read returns the generated resource
     * id.
     */
    private val addFeedbackState: Int
        get() = R.id.hs_beacon_chat_header_cs_rate_chat_on_add_feedback

    private val addFeedbackLandscapeState: Int
        get() = R.id.hs_beacon_chat_header_cs_rate_chat_on_add_feedback_landscape

    private val ratingRatedState: Int
        get() = R.id.hs_beacon_chat_header_cs_chat_ended_rate

    private val ratingSelectedState: Int
        get() = R.id.hs_beacon_chat_header_cs_rate_chat_on_rating_selected

    private val ratingSentState: Int
        get() = R.id.hs_beacon_chat_header_cs_rate_chat_on_rating_sent

    private val ratingSkippedState: Int
        get() = R.id.hs_beacon_chat_header_cs_rate_chat_on_skip_rating

    private val rateChatTransition: Int
        get() = R.id.transition_chat_header_rate_chat

    private val rateChatAddFeedbackTransition: Int
        get() = R.id.transition_chat_header_rate_chat_add_feedback

    /**
     * Keyboard observation comes first, then strings and tints, then click and text listeners; all
     * of these need the views in containerView.
     */
    init {
        observeKeyboard()
        initViews()
        bindListeners()
    }

    // Looks up a view inside the container and caches it for later lookups
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T {
        // A miss is looked up in the container and cached only when found.
        val view = viewCache[id] ?: containerView.findViewById<View>(id)?.also { viewCache[id] = it }
        return view as T
    }

    private fun bindListeners() {
        // Each rating icon only sends its own click intent; the highlighted icon changes only when
        // a rendered state carries a rating.
        findCachedView<LottieAnimationView>(R.id.positiveRating).setOnClickListener { onPositiveSelected() }
        findCachedView<LottieAnimationView>(R.id.neutralRating).setOnClickListener { onAddFeedbackClicked() }
        findCachedView<LottieAnimationView>(R.id.negativeRating).setOnClickListener { onDiscardRequested() }
        // The read-only feedback field stays disabled, so its click does not fire until
        // showRatingSelected enables it.
        findCachedView<TextView>(R.id.ratingFeedbackReadOnly).isEnabled = false
        findCachedView<TextView>(R.id.ratingFeedbackReadOnly).setOnClickListener { onNoThanksClicked() }
        // A tap in the portrait add-feedback scene while in landscape moves to the landscape scene
        // and opens the keyboard with the cursor at the end; any other tap does nothing here.
        findCachedView<EditText>(R.id.ratingFeedbackEditMode).setOnClickListener {
            if (isActivityVisible() && containerView.currentState == addFeedbackState) {
                containerView.transitionToState(addFeedbackLandscapeState)
                val editText = it as EditText
                editText.focusAndShowKeyboard()
                editText.moveCursorToEnd()
            }
        }
        findCachedView<Button>(R.id.btnNoThanks).setOnClickListener { onCloseRequested() }
        findCachedView<Button>(R.id.btnDone).setOnClickListener { submitFeedback() }
        findCachedView<Button>(R.id.ratingConfirmationButton).setOnClickListener { onConfirmClicked() }
        // Each edit is copied into the read-only field, so the collapsed scene shows the same
        // text, and is sent as FeedbackChanged with the full current text.
        findCachedView<EditText>(R.id.ratingFeedbackEditMode).addTextChangedListener { editable ->
            findCachedView<TextView>(R.id.ratingFeedbackReadOnly).text = editable
            viewModel.interpret(AgentMessageViewHolder.FeedbackChanged(editable.toString()))
        }
    }

    /**
     * Shown for the ShowDiscardDialog event. Only the positive button reports back, with
     * DiscardConfirmed; the negative button just closes the dialog.
     */
    private fun showDiscardDialog() {
        AlertDialog.Builder(containerView.context).run {
            setTitle(R.string.hs_beacon_chat_rating_discard_changes_message)
            setPositiveButton(R.string.hs_beacon_chat_rating_discard_changes_button_positive) { _, _ ->
                viewModel.interpret(AgentMessageViewHolder.DiscardConfirmed)
            }
            setNegativeButton(R.string.hs_beacon_chat_rating_discard_changes_button_negative) { dialog, _ ->
                dialog.dismiss()
            }
            show()
        }
    }

    /**
     * The list listeners are removed before the expanded scene, so keyboard-driven layout changes
     * no longer scroll the chat history.
     */
    private fun showAddFeedbackExpanded() {
        toggleScrollListeners(enable = false)
        setTransitionEnabled(true)
        containerView.transitionToState(addFeedbackState)
    }

    /**
     * Enables the read-only field's click before the scene change; its completion then sends
     * RatingSelectedShown.
     */
    private fun showRatingSelected() {
        findCachedView<TextView>(R.id.ratingFeedbackReadOnly).isEnabled = true
        containerView.transitionToState(ratingSelectedState)
    }

    /**
     * Called on reaching an add-feedback scene, so the field gets focus, the keyboard and a cursor
     * after any text.
     */
    private fun refreshKeyboard() {
        findCachedView<EditText>(R.id.ratingFeedbackEditMode).focusAndShowKeyboard()
        findCachedView<EditText>(R.id.ratingFeedbackEditMode).moveCursorToEnd()
    }

    private fun showRatingSent() {
        containerView.transitionToState(ratingSentState)
    }

    private fun showRatingSkipped() {
        containerView.transitionToState(ratingSkippedState)
    }

    /**
     * The three show*Rating methods light exactly one icon and switch the other two off.
     */
    private fun showNegativeRating() {
        findCachedView<LottieAnimationView>(R.id.positiveRating).setImageResource(R.drawable.hs_beacon_ic_rating_positive_off)
        findCachedView<LottieAnimationView>(R.id.neutralRating).setImageResource(R.drawable.hs_beacon_ic_rating_neutral_off)
        findCachedView<LottieAnimationView>(R.id.negativeRating).setImageResource(R.drawable.hs_beacon_ic_rating_negative_on)
    }

    private fun showNeutralRating() {
        findCachedView<LottieAnimationView>(R.id.positiveRating).setImageResource(R.drawable.hs_beacon_ic_rating_positive_off)
        findCachedView<LottieAnimationView>(R.id.neutralRating).setImageResource(R.drawable.hs_beacon_ic_rating_neutral_on)
        findCachedView<LottieAnimationView>(R.id.negativeRating).setImageResource(R.drawable.hs_beacon_ic_rating_negative_off)
    }

    private fun showPositiveRating() {
        findCachedView<LottieAnimationView>(R.id.positiveRating).setImageResource(R.drawable.hs_beacon_ic_rating_positive_on)
        findCachedView<LottieAnimationView>(R.id.neutralRating).setImageResource(R.drawable.hs_beacon_ic_rating_neutral_off)
        findCachedView<LottieAnimationView>(R.id.negativeRating).setImageResource(R.drawable.hs_beacon_ic_rating_negative_off)
    }

    private fun applyButtonTints() {
        findCachedView<Button>(R.id.btnDone).applyButtonColors(ratingStyle)
        findCachedView<Button>(R.id.ratingConfirmationButton).applyButtonColors(ratingStyle)
    }

    private fun renderRatingIcons(state: CustomerTypingUseCase) {
        // A state with no rating leaves the icons as they were.
        val rating = state.rating ?: return

        when (rating) {
            CustomerTypingUseCase.Rating.POSITIVE -> showPositiveRating()
            CustomerTypingUseCase.Rating.NEUTRAL -> showNeutralRating()
            CustomerTypingUseCase.Rating.NEGATIVE -> showNegativeRating()
        }
    }

    /**
     * Both feedback fields get the same hint, so the collapsed and expanded views match.
     */
    private fun applyStrings() {
        ratingStrings.run {
            findCachedView<TextView>(R.id.ratingFeedbackReadOnly).hint = feedbackHint()
            findCachedView<EditText>(R.id.ratingFeedbackEditMode).hint = feedbackHint()
            findCachedView<Button>(R.id.btnNoThanks).text = noThanksLabel()
            findCachedView<Button>(R.id.btnDone).text = doneLabel()

            findCachedView<TextView>(R.id.ratingConfirmationTitle).text = confirmationTitle()
            findCachedView<TextView>(R.id.ratingConfirmationMessage).text = confirmationMessage()
            findCachedView<Button>(R.id.ratingConfirmationButton).text = confirmationButtonLabel()
        }
    }

    private fun initViews() {
        applyStrings()
        applyButtonTints()
    }

    /**
     * Enabling or disabling this transition decides whether the add-feedback move can run from the
     * current scene.
     */
    private fun setTransitionEnabled(enable: Boolean) {
        containerView.getTransition(rateChatAddFeedbackTransition).setEnable(enable)
    }

    /**
     * Adds or removes both list listeners together, so scrollOffset is written only while the
     * layout listener also reads it.
     */
    private fun toggleScrollListeners(enable: Boolean) {
        findCachedView<RecyclerView>(R.id.chatHistoryRecycler).run {
            if (enable) {
                addOnLayoutChangeListener(layoutChangeListener)
                addOnScrollListener(scrollListener)
            } else {
                removeOnLayoutChangeListener(layoutChangeListener)
                removeOnScrollListener(scrollListener)
            }
        }
    }

    /**
     * The listener is registered before the scene changes, so their completions are seen. The view
     * then jumps to the rated scene and plays the rate-chat transition from start to end.
     */
    private fun startRatingTransition() {
        observeTransitionChanges()
        val view = containerView
        toggleScrollListeners(enable = true)
        motionSceneDelegate.c()
        view.transitionToState(ratingRatedState)
        view.setTransition(rateChatTransition)
        view.transitionToEnd()
    }

    /**
     * With no assigned agent the avatar and title keep their current content.
     */
    private fun renderAssignedAgent(state: CustomerTypingUseCase) {
        state.assignedAgent?.let { agent ->
            findCachedView<AvatarView>(R.id.chatRatingAssignedAgent).renderAvatarOrInitials(agent.photoUrl, agent.initials)
            findCachedView<TextView>(R.id.ratingViewTitle).text = ratingStrings.ratingTitle(agent.name)
        }
    }

    private fun renderState(state: CustomerTypingUseCase) {
        renderRatingIcons(state)
        renderAssignedAgent(state)
        renderCharCount(state)
    }

    /**
     * Done follows state.isDoneEnabled; the counter shows state.charCount on a background tinted
     * from the state.charCountColor resource.
     */
    private fun renderCharCount(state: CustomerTypingUseCase) {
        findCachedView<Button>(R.id.btnDone).isEnabled = state.isDoneEnabled
        val view = findCachedView<TextView>(R.id.ratingFeedbackCharCount)
        view.text = state.charCount.toString()
        view.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(view.context, state.charCountColor)
        )
        state.showCharCount.let { showCharCount ->
            if (showCharCount) {
                // Fades in only from INVISIBLE, so repeated renders with the counter shown do not
                // restart the animation.
                if (view.visibility == View.INVISIBLE) {
                    view.fadeInWithTranslation()
                }
            } else {
                view.fadeOut(invisible = true)
            }
        }
    }

    /**
     * Registered only when the context is an Activity. In landscape, an open keyboard in the
     * portrait add-feedback scene moves to the landscape scene and a closed keyboard moves back;
     * every other case is ignored.
     */
    private fun observeKeyboard() {
        (containerView.context as? Activity)?.let { activity ->
            KeyboardVisibilityEvent.setEventListener(activity) { isKeyboardOpen ->
                if (isActivityVisible()) {
                    val transitionState = containerView.currentState
                    val nextState = when {
                        isKeyboardOpen && transitionState == addFeedbackState -> addFeedbackLandscapeState
                        isKeyboardOpen.not() && transitionState == addFeedbackLandscapeState -> addFeedbackState
                        else -> return@setEventListener
                    }
                    containerView.transitionToState(nextState)
                }
            }
        }
    }

    /**
     * Can run again through the ObserveTransitions event, which re-registers the same listener
     * instance.
     */
    private fun observeTransitionChanges() {
        Timber.tag("RatingMotion").d("observeTransitionChanges")
        containerView.addTransitionListener(transitionListener)
    }

    /**
     * The click handlers below only send intents; the scene changes come back from the view model
     * through render or reactTo.
     */
    private fun onNoThanksClicked() {
        viewModel.interpret(AgentMessageViewHolder.FeedbackFieldClicked)
    }

    private fun onConfirmClicked() {
        viewModel.interpret(AgentMessageViewHolder.ConfirmationClicked)
    }

    private fun onDiscardRequested() {
        viewModel.interpret(AgentMessageViewHolder.NegativeRatingClicked)
    }

    private fun onAddFeedbackClicked() {
        viewModel.interpret(AgentMessageViewHolder.NeutralRatingClicked)
    }

    private fun onPositiveSelected() {
        viewModel.interpret(AgentMessageViewHolder.PositiveRatingClicked)
    }

    private fun onCloseRequested() {
        viewModel.interpret(AgentMessageViewHolder.SkipClicked)
    }

    /**
     * The keyboard is hidden first, then the edit field's current text is sent as
     * FeedbackSubmitted.
     */
    private fun submitFeedback() {
        findCachedView<EditText>(R.id.ratingFeedbackEditMode).hideKeyboard()
        viewModel.interpret(AgentMessageViewHolder.FeedbackSubmitted(findCachedView<EditText>(R.id.ratingFeedbackEditMode).text.toString()))
    }

    private fun isAddFeedbackSceneId(sceneId: Int): Boolean {
        return sceneId == addFeedbackState || sceneId == addFeedbackLandscapeState
    }

    /**
     * Public entry that asks the view model to begin rating; the resulting RATING status starts
     * the transition in render.
     */
    fun requestRatingOnly() {
        viewModel.interpret(AgentMessageViewHolder.RatingRequested)
    }

    /**
     * Content is drawn for every status, including IDLE, before the status picks the scene to move
     * to.
     */
    override fun render(state: CustomerTypingUseCase) {
        renderState(state)

        when (state.ratingStatus) {
            RatingStatus.IDLE -> Unit
            RatingStatus.RATING -> startRatingTransition()
            RatingStatus.ADDING_FEEDBACK_COLLAPSED -> showRatingSelected()
            RatingStatus.ADDING_FEEDBACK_EXPANDED -> showAddFeedbackExpanded()
            RatingStatus.RATING_SENT -> showRatingSent()
            RatingStatus.RATING_SKIPPED -> showRatingSkipped()
        }.exhaustive
    }

    /**
     * The transition listener and list listeners are removed before emitting, so this view stops
     * reacting to scene and scroll changes once output is published.
     */
    private fun publishOutput(output: CreateChatUseCase) {
        containerView.removeTransitionListener(transitionListener)
        toggleScrollListeners(enable = false)
        eventFlow.setValue(output)
    }

    /**
     * Each event is handled once, unlike render, which gets the full state.
     */
    override fun reactTo(event: AgentUnfurledMediaViewHolder) {
        when (event) {
            is AgentUnfurledMediaViewHolder.ObserveTransitions -> observeTransitionChanges()
            is AgentUnfurledMediaViewHolder.SendOutput -> publishOutput(event.output)
            is AgentUnfurledMediaViewHolder.ShowDiscardDialog -> showDiscardDialog()
        }
    }

    /**
     * Both save and restore only pass the bundle to the view model.
     */
    fun saveViewState2(bundle: Bundle) {
        viewModel.saveViewState(bundle)
    }

    fun restoreViewState2(bundle: Bundle) {
        viewModel.restoreViewState(bundle)
    }

    /**
     * Sent as AgentAssigned; the avatar and title update when a state carrying the agent is
     * rendered.
     */
    fun bindAssignedAgent(assignedAgent: AssignedAgent) {
        viewModel.interpret(AgentMessageViewHolder.AgentAssigned(assignedAgent))
    }

    /**
     * Each read builds a new LiveData from eventFlow.getEvent().
     */
    val eventLiveData: LiveData<Event<CreateChatUseCase>>
        get() = eventFlow.getEvent().asLiveData()

    /**
     * Besides hiding the keyboard, puts the cursor at the start of the field.
     */
    private fun hideKeyboard() {
        findCachedView<EditText>(R.id.ratingFeedbackEditMode).hideKeyboard()
        findCachedView<EditText>(R.id.ratingFeedbackEditMode).moveCursorToStart()
    }

    /**
     * Returns true only when the container's context is an Activity in landscape; any other
     * context gives false.
     */
    private fun isActivityVisible(): Boolean {
        return (containerView.context as? Activity)?.isLandscape ?: false
    }

    companion object {
        fun create(
            chatActivity: ChatActivity,
            motionSceneDelegate: a_2
        ): ChatRatingView {
            // requireViewById throws when the activity has no view with id chatMotionLayout.
            val chatMotionLayout = ActivityCompat.requireViewById<MotionLayout>(chatActivity, R.id.chatMotionLayout)
            return ChatRatingView(
                containerView = chatMotionLayout,
                motionSceneDelegate = motionSceneDelegate
            ).apply {
                // Called right after construction with the chat activity.
                bindLifecycleOwner(chatActivity)
            }
        }
    }

    /**
     * Tracks one scroll gesture at a time and adds its dy into the owning view's scrollOffset.
     * Example: a drag runs idle, dragging, settling, idle; the offset resets on dragging, grows
     * during dragging and settling, and the state returns to idle at the end.
     */
    class ChatHistoryScrollListener(
        private val chatRating: ChatRatingView
    ) : RecyclerView.OnScrollListener() {

        /**
         * Last tracked scroll state; starts idle.
         */
        private val scrollState = AtomicInteger(RecyclerView.SCROLL_STATE_IDLE)

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // A scrolling action is only tracked when it starts from 'idle'
            if (scrollState.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState) &&
                newState != RecyclerView.SCROLL_STATE_IDLE
            ) {
                // Only the move out of idle resets the offset, so a drag that continues into
                // settling keeps adding to one total.
                chatRating.scrollOffset.set(0)
            }
            when (newState) {
                /**
                 *  If the last state was 'settling', it is reset to 'idle' so a new
                 *  scrolling action can start. Otherwise the 'dragging' check below runs.
                 */
                RecyclerView.SCROLL_STATE_IDLE -> {
                    if (scrollState.compareAndSet(
                            RecyclerView.SCROLL_STATE_SETTLING,
                            newState
                        )
                    ) return
                }
                // A drag that is already tracked does not change the state again.
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    scrollState.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState)
                    return
                }
                /**
                 * A drag that turns into settling is tracked as 'settling'.
                 */
                RecyclerView.SCROLL_STATE_SETTLING -> Unit
                else -> return
            }
            // Moves a tracked drag to settling, or back to idle when the drag stops without
            // settling.
            scrollState.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState)
        }

        /**
         * dy counts only while a scroll is tracked; at idle the offset keeps its last total for
         * the layout listener.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (scrollState.get() != RecyclerView.SCROLL_STATE_IDLE) {
                chatRating.scrollOffset.getAndAdd(dy)
            }
        }
    }
}
