package com.melvinia.beacon.model

/**
 * What the host app changes in the beacon's config; a null leaves the config's own value.
 */
data class BeaconConfigOverrides(
    val chatEnabled: Boolean? = null,
    val docsEnabled: Boolean? = null,
    val messagingEnabled: Boolean? = null,
    val enablePreviousMessages: Boolean = true
)

fun emptyBeaconConfigOverrides() = BeaconConfigOverrides()
