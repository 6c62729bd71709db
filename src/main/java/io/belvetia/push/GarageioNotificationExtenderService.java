package io.belvetia.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Sees every push before it is shown. A failure alert (obstruction, abnormal speed, lost
 * programming) is kept in failureNotificationType, where the door screen picks it up on its next
 * draw, and a door state change is broadcast locally as "device-state-changed". The notification
 * is then shown as sent.
 */
public class GarageioNotificationExtenderService implements OneSignal.OSRemoteNotificationReceivedHandler {

    private static final String TAG = "NotificationExtender";

    private static final String[] FAILURE_TYPES = {
            "PE OBSTRUCTION DETECTED",
            "OBSTRUCTION DETECTED",
            "ABNORMAL SPEED DETECTED",
            "LOSS PROGRAMMING DETECTED"
    };

    /**
     * The pending failure alert, matching one of FAILURE_TYPES ignoring case, or "" for none.
     */
    public static String failureNotificationType = "";

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event) {
        OSNotification notification = event.getNotification();
        String title = notification.getTitle();
        Log.i(TAG, "Received: " + title);

        for (String type : FAILURE_TYPES) {
            if (type.equalsIgnoreCase(title)) {
                failureNotificationType = title;
                break;
            }
        }

        JSONObject data = notification.getAdditionalData();
        if (data != null && data.has("door_id") && data.has("door_state")) {
            Intent intent = new Intent("device-state-changed");
            intent.putExtra("doorId", data.optString("door_id"));
            intent.putExtra("doorState", data.optString("door_state"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        event.complete(notification);
    }
}
