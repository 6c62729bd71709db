package com.melvinia.beacon.internal.core.util

/**
 * The help component's own version (the one app.data.SharedPreferencesBeaconDatastore stores as current).
 */
class SDKInformation {
    fun versionName(): String = VERSION_NAME

    companion object {
        const val VERSION_NAME = "4.1.1"
    }
}
