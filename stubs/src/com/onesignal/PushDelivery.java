/*
 * Stand-in for push delivery (OneSignal over Firebase messaging), a service that isn't rebuilt
 * here. It takes the pushes that the cloud stand-in sends to a tag this device subscribed to, and
 * hands each one, on the main thread as a notification payload, to the app's notification service
 * extension, the class that the manifest names under com.onesignal.NotificationServiceExtension,
 * as OneSignal does. The notification that the extension completes is shown. It sits in OneSignal's
 * package because the event that the extension receives is built there. The help API's pushes (their
 * data says "beacon") go to the help component's push router instead, and the device's push token
 * is handed to the help component as the push service hands it to each client on the device.
 */
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import app.push.PushMessageRouter;

import beacon.koin.KoinInjector;

import com.google.gson.JsonObject;
import com.melvinia.beacon.BeaconDatastore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.json.JSONObject;

public class PushDelivery implements Consumer<JsonObject> {

    private final Context context;

    /** This device's push token. */
    public final String token = "push-" + UUID.randomUUID();

    public PushDelivery(Context context) {
        this.context = context;
    }

    @Override
    public void accept(JsonObject push) {
        new Handler(Looper.getMainLooper()).post(() -> deliver(push));
    }

    /** Gives the help component this device's push token. */
    public void giveTokenToHelp() {
        KoinInjector.get(BeaconDatastore.class, null, null).setPushToken(token);
    }

    private void deliver(JsonObject push) {
        if (push.getAsJsonObject("data").has("beacon")) {
            Map<String, String> data = new HashMap<>();
            push.getAsJsonObject("data").entrySet().forEach(field -> data.put(field.getKey(), field.getValue().getAsString()));
            KoinInjector.get(PushMessageRouter.class, null, null).handle(data);
            return;
        }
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
