package chatheader

import agents.AgentsSummary
import chat.model.AssignedAgent
import java.io.Serializable

/**
 * The chat header's view state.
 */
data class ChatHeaderState(
    val stage: ChatHeaderStage,
    val title: String? = null,
    val subtitle: String? = null,
    val agents: AgentsSummary? = null,
    val assignedAgent: AssignedAgent? = null
) : Serializable {

    val assignedAgentName: String?
        get() = assignedAgent?.name

    /**
     * True when the stage lacks what it is drawn from: the agents for AGENTS and AGENT_LEFT, the
     * assigned agent for AGENT_ASSIGNED, the title for ENDED.
     */
    val isInvalid: Boolean
        get() = when (stage) {
            ChatHeaderStage.INITIAL -> false
            ChatHeaderStage.AGENTS, ChatHeaderStage.AGENT_LEFT -> agents == null
            ChatHeaderStage.AGENT_ASSIGNED -> assignedAgent == null
            ChatHeaderStage.ENDED -> title == null
        }
}
