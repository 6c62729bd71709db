package chat.sync2

import network.BeaconApiService
import app.chat.ChatStateViewModel
import chat.sync.ChatEventMapper
import chat.sync.ChatEventRepository
import chat.sync.ChatRepository
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler

/**
 * Brings the chat screen up to date with the server: the events and assigned agent of a running
 * chat, or of one whose end no screen has shown yet, else the agents who may answer a new chat,
 * which then starts from its initial state.
 */
internal class ChatSyncRepository(
    private val datastore: BeaconDatastore,
    private val chatStateViewModel: ChatStateViewModel,
    chatRepository: ChatRepository,
    chatEventRepo: ChatEventRepository,
    private val syncService: ChatEventSynchronizerService,
    private val chatEventMapper: ChatEventMapper,
    assignedAgentUpdater: AssignedAgentUpdater,
    errorHandler: ChatErrorHandler,
    private val api: BeaconApiService
) {
    suspend fun sync(): ChatCompositeRepository.Result = try {
        if (chatStateViewModel.isActive() || chatStateViewModel.isEndUnseen()) {
            syncService.syncOnce()
                ?.let { ChatCompositeRepository.Result.AgentAssigned(chatEventMapper.mapAgent(it), datastore.contactFormOptions.allowAttachments) }
                ?: ChatCompositeRepository.Result.AgentsLoaded(datastore.agents)
        } else {
            chatStateViewModel.initialize()
            ChatCompositeRepository.Result.AgentsLoaded(api.getAgents().also { datastore.agents = it })
        }
    } catch (e: Throwable) {
        ChatCompositeRepository.Result.Error(e)
    }
}
