package com.melvinia.beacon.internal.core.model

data class SdkVersion(val value: String) {
    companion object {
        /**
         * The version taken when none was stored.
         */
        val DEFAULT = SdkVersion("0.0.0")
    }
}
