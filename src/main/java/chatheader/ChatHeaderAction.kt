package chatheader

import chat.model.AssignedAgent
import com.melvinia.beacon.internal.domain.model.BeaconAgent

/**
 * What the chat header is told: the available agents, an agent leaving or being assigned, the
 * chat ending, the header closing.
 */
sealed class ChatHeaderAction {
    /** A refreshed list of available agents. */
    data class AgentsUpdated(val agents: List<BeaconAgent>) : ChatHeaderAction()

    /** The agents to fall back to once the assigned agent has left. */
    data class AgentsSet(val agents: List<BeaconAgent>) : ChatHeaderAction()

    data class AssignedAgentSet(val agent: AssignedAgent) : ChatHeaderAction()

    data class EndChat(val shouldAnimate: Boolean) : ChatHeaderAction()

    object Close : ChatHeaderAction()
}
