/*
 * Cancels the notification whose id the intent carries. It reads no action, only the id extra.
 */
package com.melvinia.beacon.internal.presentation.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import beacon.koin.BeaconKoinComponents
import notification.android.AndroidNotifications
import org.koin.core.component.inject

/**
 * The mark-as-read action of a chat or conversation notification: the notification is dismissed.
 */
internal class MarkAsReadReceiver : BroadcastReceiver(), BeaconKoinComponents {

    private val androidNotifications: AndroidNotifications by inject()

    override fun onReceive(context: Context, intent: Intent) {
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
        // A missing extra gives -1, and then nothing is cancelled.
        if (notificationId != -1) androidNotifications.cancel(notificationId)
    }
}
