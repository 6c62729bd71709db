/*
 * An agent as avatars show it; Serializable, so it can go into Intent extras.
 */
package com.melvinia.beacon.internal.domain.model

import java.io.Serializable

data class BeaconAgent(
    val name: String,
    val initials: String,
    val image: String?
) : Serializable
