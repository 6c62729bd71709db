/*
 * Binds the chat header inside the activity's MotionLayout to an injected MVI view model. Public
 * methods and UI triggers become ChatHeaderAction values passed to viewModel.interpret. States
 * come back to render, which writes texts and avatars for the current stage, and events come back
 * to reactTo, which hands each one to MotionSceneDelegate. Back and exit clicks go to caller-set
 * listeners, and starting in landscape or opening the keyboard sends Close.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.header

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.LifecycleObserver
import app.attachments.ColorScheme
import app.attachments.StringResolver
import app.ui.ext.applyTextColor
import app.ui.ext.isLandscape
import app.ui.ext.setTintedDrawable
import beacon.koin.BeaconKoinComponents
import chat.model.AssignedAgent
import chatheader.ChatHeaderAction
import chatheader.ChatHeaderEvent
import chatheader.ChatHeaderStage
import chatheader.ChatHeaderState
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.MotionSceneDelegate
import com.melvinia.beacon.ui.R
import com.melvinia.common.mvi.MviView
import com.melvinia.common.mvi.MviViewModel
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_activity_chat.*
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import timber.log.Timber

internal class ChatHeaderView private constructor(
    override val containerView: MotionLayout,
    private val motionSceneDelegate: MotionSceneDelegate
) : MviView<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>, LayoutContainer, BeaconKoinComponents,
    LifecycleObserver {

    companion object Factory {
        /**
         * The constructor is private, so creation goes through here: the header uses the
         * activity's chatMotionLayout and is bound to the activity as lifecycle owner right after
         * construction.
         */
        fun create(activity: ChatActivity, motionSceneDelegate: MotionSceneDelegate) = ChatHeaderView(
            containerView = activity.chatMotionLayout,
            motionSceneDelegate = motionSceneDelegate
        ).also {
            it.bindLifecycleOwner(activity)
        }
    }

    private val stringResolver by inject<StringResolver>()
    /**
     * Koin resolves this under the CV_CHAT_HEADER qualifier, so a view model must be registered
     * under that name.
     */
    override val viewModel by inject<MviViewModel<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>>(
        named("CV_CHAT_HEADER")
    )
    private val theme by inject<ColorScheme>()
    private val context = containerView.context


    /**
     * These callbacks are read at click time, so listeners set after init still take effect, and a
     * null listener makes the click do nothing.
     */
    private var onBackClickListener: ((v: View) -> Unit)? = null
    private var onExitClickListener: ((v: View) -> Unit)? = null

    /**
     * Runs on construction. Both buttons get the same close content description, then theming,
     * keyboard tracking and the landscape check run, so a header created in landscape sends Close
     * immediately.
     */
    init {
        btnBack.apply {
            contentDescription = stringResolver.closeButtonContentDescription()
            setOnClickListener { dispatchBackClick(it) }
        }

        btnExit.apply {
            contentDescription = stringResolver.closeButtonContentDescription()
            setOnClickListener { dispatchExitClick(it) }
        }

        headerAvatars.setConfig(AgentsView.Config.AdaptiveMode.HEADER)

        applyTheme()
        observeKeyboardVisibility()
        dismissIfInactive()
    }

    fun restoreState(state: Bundle) {
        viewModel.restoreViewState(state)
    }

    fun saveState(state: Bundle) {
        viewModel.saveViewState(state)
    }

    /**
     * Sends AgentsSet, which the reducer acts on only while an agent is assigned, treating it as
     * that agent leaving. Plain list changes go through updateAgents as AgentsUpdated instead.
     */
    fun setAgents(agents: List<BeaconAgent>) {
        viewModel.interpret(ChatHeaderAction.AgentsSet(agents))
    }

    fun updateAgents(agents: List<BeaconAgent>) {
        viewModel.interpret(ChatHeaderAction.AgentsUpdated(agents))
    }

    fun setAssignedAgent(agent: AssignedAgent) {
        viewModel.interpret(ChatHeaderAction.AssignedAgentSet(agent))
    }

    /**
     * Passing false still moves the header to ENDED but skips EndAnimation.
     */
    fun endChat(shouldAnimate: Boolean = true) {
        viewModel.interpret(ChatHeaderAction.EndChat(shouldAnimate))
    }

    fun setOnBackClickListener(listener: ((v: View) -> Unit)?) {
        onBackClickListener = listener
    }

    fun setOnExitClickListener(listener: ((v: View) -> Unit)?) {
        onExitClickListener = listener
    }

    /**
     * Skips any state flagged invalid. Each stage writes only its own views: AGENTS and AGENT_LEFT
     * set title, subtitle and avatars (avatars only when agents is non-null), AGENT_ASSIGNED sets
     * name and avatar, ENDED sets only the title, and INITIAL or any other stage changes nothing.
     */
    override fun render(state: ChatHeaderState) {
        if (state.isInvalid) {
            Timber.d("ChatHeaderViewState ignored as it was invalid")
            return
        }

        when (state.stage) {
            ChatHeaderStage.AGENTS, ChatHeaderStage.AGENT_LEFT -> {
                title.text = state.title
                subtitle1.text = state.subtitle

                state.agents?.let { headerAvatars.renderAgents(it) }
            }
            ChatHeaderStage.AGENT_ASSIGNED -> {
                assignedAgentName.text = state.assignedAgentName

                state.assignedAgent?.let {
                    assignedAgent.renderAvatarOrInitials(it.photoUrl, it.name)
                }
            }
            ChatHeaderStage.ENDED -> {
                title.text = state.title
            }
            else -> Unit
        }
    }

    /**
     * Each event maps to exactly one MotionSceneDelegate call, and AgentLeft passes on whether
     * agents remain.
     */
    override fun reactTo(event: ChatHeaderEvent) {
        when (event) {
            is ChatHeaderEvent.AgentAssigned -> motionSceneDelegate.animateAgentAssigned()
            is ChatHeaderEvent.AgentLeft -> motionSceneDelegate.animateAgentLeft(event.hasAgents)
            is ChatHeaderEvent.AgentsAvailable -> motionSceneDelegate.animateAgentsAvailable()
            is ChatHeaderEvent.AgentsEmpty -> motionSceneDelegate.animateAgentsEmpty()
            is ChatHeaderEvent.EndAnimation -> motionSceneDelegate.animateEnd()
            is ChatHeaderEvent.Dismiss -> motionSceneDelegate.animateDismiss()
        }
    }

    //region Click Listener Callbacks Dispatch
    private fun dispatchBackClick(view: View) {
        onBackClickListener?.invoke(view)
    }

    private fun dispatchExitClick(view: View) {
        onExitClickListener?.invoke(view)
    }
    //endregion

    private fun onKeyboardVisibilityChanged(visible: Boolean) {
        // Only a shown keyboard collapses the header; hiding the keyboard sends nothing.
        if (visible) dispatchClose()
    }

    private fun applyTheme() {
        title.applyTextColor(theme)
        subtitle1.applyTextColor(theme)
        assignedAgentName.applyTextColor(theme)
        toolbarHeader.setBackgroundColor(theme.primaryColor)
        headerCollapsibleSection.setBackgroundColor(theme.primaryColor)
        // The curved section is tinted rather than given a new background, so its existing
        // drawable is kept.
        DrawableCompat.setTint(headerCurvedSection.background, theme.primaryColor)
        btnBack.setTintedDrawable(R.drawable.hs_beacon_ic_back, theme.textColor)
        btnExit.setTintedDrawable(R.drawable.hs_beacon_ic_exit, theme.textColor)
    }

    private fun dismissIfInactive() {
        // Checked once, at creation; a context that is not an Activity skips the check.
        if (context is Activity && context.isLandscape) {
            dispatchClose()
        }
    }

    private fun dispatchClose() {
        viewModel.interpret(ChatHeaderAction.Close)
    }

    private fun observeKeyboardVisibility() {
        // Without an Activity context no keyboard listener is registered, so the keyboard never
        // closes the header.
        val activity = context as? Activity ?: return
        KeyboardVisibilityEvent.setEventListener(activity) {
            onKeyboardVisibilityChanged(it)
        }
    }
}
