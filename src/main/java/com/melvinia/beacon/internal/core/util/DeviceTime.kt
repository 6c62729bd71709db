/*
 * Reads the device's local date and time afresh on every access.
 */
package com.melvinia.beacon.internal.core.util

import org.threeten.bp.LocalDateTime

class DeviceTime {
    val now: LocalDateTime get() = LocalDateTime.now()
}
