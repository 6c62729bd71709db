package com.melvinia.beacon

import beacon.koin.KoinInjector

/**
 * The host app's entry point to the help component.
 */
class Beacon private constructor() {

    class Builder {
        private var beaconId = ""

        fun withBeaconId(beaconId: String): Builder {
            this.beaconId = beaconId
            return this
        }

        /**
         * Configures the component for the beacon.
         */
        fun build() {
            datastore().beaconId = beaconId
        }
    }

    companion object {
        /**
         * The user is known by the email alone; no name is sent.
         */
        @JvmStatic
        fun identify(email: String) {
            datastore().login(email, null)
        }

        @JvmStatic
        fun logout() {
            datastore().logout()
        }

        private fun datastore() = KoinInjector.get(BeaconDatastore::class.java)
    }
}
