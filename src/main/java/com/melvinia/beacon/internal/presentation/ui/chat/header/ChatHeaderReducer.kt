/*
 * Turns chat-header actions into header states and one-shot animation events. reduce sends each
 * action to one handler. That handler compares against the previous state, posts a copied state
 * through postState and then, where a transition happened, posts an event through postEvent. Close
 * changes no state and only emits Dismiss.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.header

import agents.toSummary
import app.attachments.StringResolver
import chat.model.AssignedAgent
import chatheader.ChatHeaderAction
import chatheader.ChatHeaderEvent
import chatheader.ChatHeaderStage
import chatheader.ChatHeaderState
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.common.mvi.MviCoroutineConfig
import com.melvinia.common.mvi.MviReducer

internal class ChatHeaderReducer(
    coroutineConfig: MviCoroutineConfig,
    private val stringResolver: StringResolver
) : MviReducer<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>(
    coroutineConfig
) {

    override val reducerName: String = "ChatHeaderReducer"

    /**
     * The header starts in INITIAL, a stage that the view's render leaves untouched.
     */
    override val initialState: ChatHeaderState = ChatHeaderState(
        ChatHeaderStage.INITIAL
    )

    override fun reduce(action: ChatHeaderAction, previousState: ChatHeaderState) {
        when (action) {
            is ChatHeaderAction.AgentsUpdated -> reduceAgents(action.agents, previousState)
            is ChatHeaderAction.AgentsSet -> reduceAgentLeft(action.agents, previousState)
            is ChatHeaderAction.AssignedAgentSet -> reduceAgentAssigned(action.agent, previousState)
            is ChatHeaderAction.EndChat -> reduceEnded(previousState, action.shouldAnimate)
            is ChatHeaderAction.Close -> postDismissEvent()
        }
    }

    /**
     * Returns early when the summarised list equals the stored one, so identical updates post
     * neither state nor event. Otherwise it moves to AGENTS with the agents title and subtitle.
     * For example, INITIAL with two agents posts AGENTS and then AgentsAvailable, while an empty
     * list gives AgentsEmpty.
     */
    private fun reduceAgents(agents: List<BeaconAgent>, previousState: ChatHeaderState) {
        val newAgents = agents.toSummary()
        if (previousState.agents == newAgents) return
        // While either holds, stage, title and subtitle stay as they are.
        val keepHeader = previousState.assignedAgent != null ||
            previousState.stage == ChatHeaderStage.ENDED
        postState(
            if (keepHeader) {
                previousState.copy(agents = newAgents)
            } else {
                previousState.copy(
                    stage = ChatHeaderStage.AGENTS,
                    title = stringResolver.agentsTitle(),
                    subtitle = stringResolver.agentsSubtitle(),
                    agents = newAgents
                )
            }
        )
        // With an agent assigned or the chat ended, the new list is still stored, but no
        // AgentsEmpty or AgentsAvailable event fires to animate the header away.
        if (keepHeader) return
        if (newAgents.agents.isEmpty()) {
            postEvent(ChatHeaderEvent.AgentsEmpty)
        } else {
            postEvent(ChatHeaderEvent.AgentsAvailable)
        }
    }

    /**
     * Treats AgentsSet as the assigned agent leaving, and drops the action entirely when no agent
     * is assigned. Otherwise it clears the assignment, moves to AGENT_LEFT, and reports through
     * AgentLeft whether any agents remain, so an empty list gives AgentLeft(false).
     */
    private fun reduceAgentLeft(agents: List<BeaconAgent>, previousState: ChatHeaderState) {
        previousState.assignedAgent?.let {
            val newAgents = agents.toSummary()
            val agentsAvailable = newAgents.agents.isNotEmpty()
            postState(
                previousState.copy(
                    stage = ChatHeaderStage.AGENT_LEFT,
                    title = stringResolver.agentsTitle(),
                    subtitle = stringResolver.agentsSubtitle(),
                    agents = newAgents,
                    assignedAgent = null
                )
            )
            postEvent(ChatHeaderEvent.AgentLeft(agentsAvailable))
        }
    }

    private fun reduceAgentAssigned(
        agent: AssignedAgent,
        previousState: ChatHeaderState
    ) {
        // Setting the same agent again does nothing, so AgentAssigned fires once per distinct
        // agent.
        if (previousState.assignedAgent == agent) return
        postState(
            previousState.copy(
                stage = ChatHeaderStage.AGENT_ASSIGNED,
                assignedAgent = agent
            )
        )
        postEvent(ChatHeaderEvent.AgentAssigned)
    }

    /**
     * There is no equality check, so each EndChat posts ENDED again with the ended title and keeps
     * the agents and the assigned agent.
     */
    private fun reduceEnded(
        previousState: ChatHeaderState,
        shouldAnimate: Boolean
    ) {
        postState(
            previousState.copy(
                stage = ChatHeaderStage.ENDED,
                title = stringResolver.endedTitle()
            )
        )
        if (shouldAnimate) {
            postEvent(ChatHeaderEvent.EndAnimation)
        }
    }

    private fun postDismissEvent() {
        postEvent(ChatHeaderEvent.Dismiss)
    }
}
