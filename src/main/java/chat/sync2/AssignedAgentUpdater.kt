/*
 * Records a newly assigned agent in the chat repository, saves a line item with the agent's
 * resolved name, and then starts the chat state with that agent.
 */
package chat.sync2

import app.attachments.StringResolver
import app.chat.ChatStateViewModel
import chat.sync.ChatRepository
import com.melvinia.beacon.internal.data.remote.chat.UserApi

internal class AssignedAgentUpdater(
    private val chatState: ChatStateViewModel,
    private val chatRepository: ChatRepository,
    private val stringResolver: StringResolver,
    private val saveLineItemUseCase: SaveLineItemUseCase
) {
    suspend fun assignAgent(assignedAgent: UserApi) {
        chatRepository.setAssignedAgent(assignedAgent)
        // A null display name falls back to the default name, and that name is also passed through
        // resolve.
        val agentName = stringResolver.resolve(
            assignedAgent.displayName
                ?: stringResolver.defaultName()
        )
        saveLineItemUseCase.save(agentName)
        chatState.startWithAgent(assignedAgent)
    }
}
