/*
 * A user's required email, optional profile details and named string fields.
 */
package com.melvinia.beacon.model

data class BeaconUser(
    val email: String,
    val name: String?,
    val company: String?,
    val jobTitle: String?,
    val avatar: String?,
    val fields: Map<String, String>
)
