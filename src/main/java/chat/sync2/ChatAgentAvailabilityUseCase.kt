package chat.sync2

import app.beacon.remote.BeaconApiService
import com.melvinia.beacon.BeaconDatastore

/**
 * Chat is offered while the beacon enables it and some agent is there to answer.
 */
internal class ChatAgentAvailabilityUseCase(
    private val beaconDatastore: BeaconDatastore,
    private val apiClient: BeaconApiService
) {
    suspend fun isAvailable(): Boolean = beaconDatastore.chatEnabled && apiClient.getAgents().isNotEmpty()
}
