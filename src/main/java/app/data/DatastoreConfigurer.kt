package app.data

import com.melvinia.beacon.BeaconDatastore

/**
 * Additional configuration for the datastore.
 */
interface DatastoreConfigurer {
  /**
   * Receives the datastore so callers can apply extra configuration to it.
   */
  fun configure(datastore: BeaconDatastore)
}
