/*
 * Stand-in for push delivery (OneSignal over Firebase messaging), a service that isn't rebuilt
 * here. It takes the pushes that the cloud stand-in sends to a tag this device subscribed to, and
 * hands each one, on the main thread as a notification payload, to the app's notification service
 * extension, the class that the manifest names under com.onesignal.NotificationServiceExtension,
 * as OneSignal does. The notification that the extension completes is shown. It sits in OneSignal's
 * package because the event that the extension receives is built there.
 */
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.function.Consumer;

import org.json.JSONObject;

public class PushDelivery implements Consumer<JsonObject> {

    private final Context context;

    public PushDelivery(Context context) {
        this.context = context;
    }

    @Override
    public void accept(JsonObject push) {
        new Handler(Looper.getMainLooper()).post(() -> deliver(push));
    }

    private void deliver(JsonObject push) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("title", push.get("title").getAsString());
            payload.put("alert", push.get("body").getAsString());
            payload.put("custom", new JSONObject()
                    .put("i", UUID.randomUUID().toString())
                    .put("a", new JSONObject(push.get("data").toString())).toString());
            OSNotification notification = new OSNotification(payload);
            String extension = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.onesignal.NotificationServiceExtension");
            OneSignal.OSRemoteNotificationReceivedHandler handler = (OneSignal.OSRemoteNotificationReceivedHandler)
                    Class.forName(extension).getDeclaredConstructor().newInstance();
            handler.remoteNotificationReceived(context, new OSNotificationReceivedEvent(new Display(), notification));
        } catch (Exception e) {
            throw new IllegalStateException("The push could not be delivered", e);
        }
    }

    /** Shows the notification that the extension completes, or none when it completes with null. */
    private class Display extends OSNotificationController {

        Display() {
            super(null, false, false);
        }

        @Override
        void processNotification(OSNotification original, OSNotification completed) {
            if (completed == null) {
                return;
            }
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("pushes", "Pushes", NotificationManager.IMPORTANCE_DEFAULT));
            manager.notify(completed.getNotificationId().hashCode(), new NotificationCompat.Builder(context, "pushes")
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(completed.getTitle())
                    .setContentText(completed.getBody())
                    .build());
        }
    }
}
