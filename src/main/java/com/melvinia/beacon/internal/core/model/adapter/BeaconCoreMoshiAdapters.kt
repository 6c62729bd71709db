package com.melvinia.beacon.internal.core.model.adapter

/**
 * The Moshi adapters of the core models; their JSON maps onto them as it is, so there are none yet.
 */
object BeaconCoreMoshiAdapters {
    fun get(): List<Any> = emptyList()
}
