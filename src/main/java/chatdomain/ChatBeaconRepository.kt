package chatdomain

import app.beacon.remote.BeaconApiService
import com.melvinia.beacon.BeaconDatastore

/**
 * What the chat needs of the help API ([apiService]) and of the help's settings ([beaconDatastore]).
 */
internal class ChatBeaconRepository(
    val apiService: BeaconApiService,
    val beaconDatastore: BeaconDatastore
)
