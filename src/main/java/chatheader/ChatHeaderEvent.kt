/*
 * Events the header plays once each; only AgentLeft carries data, namely whether any agents remain
 * to show.
 */
package chatheader

/**
 * One-off header animations.
 */
sealed class ChatHeaderEvent {
    object AgentsEmpty : ChatHeaderEvent()
    object AgentsAvailable : ChatHeaderEvent()
    data class AgentLeft(val hasAgents: Boolean) : ChatHeaderEvent()
    object AgentAssigned : ChatHeaderEvent()
    object EndAnimation : ChatHeaderEvent()
    object Dismiss : ChatHeaderEvent()
}
