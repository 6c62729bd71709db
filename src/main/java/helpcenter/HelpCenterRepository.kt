package helpcenter

import app.beacon.remote.BeaconApiService
import network.BeaconRepository

/**
 * The help centre's data: the help API and the conversations kept over it.
 */
internal class HelpCenterRepository(
    val beaconApiService: BeaconApiService,
    val conversationRepository: BeaconRepository
)
