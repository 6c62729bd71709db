package chat.sync2

import network.BeaconApiService
import app.chat.ChatStateViewModel
import chat.sync.ChatEventMapper
import chat.sync.ChatRepository
import com.melvinia.beacon.BeaconDatastore

/** The agents who may answer, as last loaded; loaded from the help API when none are kept. */
internal class ChatCacheRepository(
    private val datastore: BeaconDatastore,
    chatStateViewModel: ChatStateViewModel,
    chatRepository: ChatRepository,
    chatEventMapper: ChatEventMapper,
    private val api: BeaconApiService
) {
    suspend fun loadAgents(): ChatCompositeRepository.Result = try {
        ChatCompositeRepository.Result.AgentsLoaded(datastore.agents.ifEmpty { api.getAgents().also { datastore.agents = it } })
    } catch (e: Throwable) {
        ChatCompositeRepository.Result.Error(e)
    }
}
