package com.melvinia.beacon.internal.core.util

import android.os.Build

/**
 * The device the help component runs on, as the user agent names it.
 */
class DeviceInformation {
    fun brand(): String = Build.BRAND

    fun model(): String = Build.MODEL

    fun osVersion(): String = Build.VERSION.RELEASE
}
