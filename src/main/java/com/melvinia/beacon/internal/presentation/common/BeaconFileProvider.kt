package com.melvinia.beacon.internal.presentation.common

import androidx.core.content.FileProvider

/**
 * Shares the help's attachment files with the app that opens them.
 */
class BeaconFileProvider : FileProvider() {
    companion object {
        fun authoritySuffix() = ".hs.beacon.attachmentsProvider"
    }
}
