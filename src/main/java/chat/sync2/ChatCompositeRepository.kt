package chat.sync2

import chat.model.AssignedAgent
import com.melvinia.beacon.internal.domain.model.BeaconAgent

/**
 * Sets the chat screen up: from the cache, the agents who may answer; from the server, a running
 * chat's assigned agent.
 */
internal class ChatCompositeRepository(
    private val cacheRepository: ChatCacheRepository,
    private val syncRepository: ChatSyncRepository
) {
    sealed class Result {
        data class AgentsLoaded(val agents: List<BeaconAgent>) : Result()
        data class AgentAssigned(val agent: AssignedAgent, val isAllowed: Boolean) : Result()
        data class Error(val error: Throwable) : Result()
    }

    suspend fun initChat(fromCache: Boolean): Result =
        if (fromCache) cacheRepository.loadAgents() else syncRepository.sync()
}
