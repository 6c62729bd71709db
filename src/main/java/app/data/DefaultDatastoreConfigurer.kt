package app.data

import com.melvinia.beacon.BeaconDatastore

/**
 * Applies no extra configuration: what the datastore holds stays valid across SDK upgrades.
 */
internal class DefaultDatastoreConfigurer : DatastoreConfigurer {
  override fun configure(datastore: BeaconDatastore) = Unit
}
