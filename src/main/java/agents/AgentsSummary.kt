package agents

import com.melvinia.beacon.internal.domain.model.BeaconAgent
import java.io.Serializable

/**
 * The agents the chat header shows: at most [MAX_SHOWN_AGENTS] of the available ones.
 */
data class AgentsSummary(val agents: List<BeaconAgent>) : Serializable

const val MAX_SHOWN_AGENTS = 3

fun List<BeaconAgent>.toSummary(): AgentsSummary = AgentsSummary(take(MAX_SHOWN_AGENTS))
