/*
 * Holds app-wide user settings and keeps them in three places: Persist for fingerprint, PIN lock,
 * PIN and door interaction; a cached file named "settings"; and the server through GarageioAPI.
 * save writes Persist and the cache before sending the update asynchronously.
 */
package io.belvetia.models;

import android.content.Context;
import android.util.Log;

import io.belvetia.persistence.Persist;
import io.belvetia.service.Constants;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;
import io.belvetia.service.response.SettingsResponse;
import io.belvetia.util.Cache;

import java.io.Serializable;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class Settings implements Serializable {

    public String user_id = "12313131231231231";
    public boolean door_open_alert_notification_enabled;
    public String door_open_alert_notification_tone;
    public String time_zone;
    public String pin_code;
    public String doorInteraction;
    public boolean fingerprint_enabled;
    public boolean pin_code_lock_enabled;

    /**
     * Defaults: door-open alerts on with tone "door_open_2", the America/New_York zone, swipe
     * interaction, no PIN, and fingerprint and PIN lock off.
     */
    public Settings() {

        door_open_alert_notification_enabled = true;
        door_open_alert_notification_tone = "door_open_2";
        time_zone = "America/New_York";
        doorInteraction = Constants.DoorInteraction.SWIPE_DOOR.getName();
        pin_code = null;
        fingerprint_enabled = false;
        pin_code_lock_enabled = false;
    }

    /**
     * Only alert, tone, time zone and PIN come from the response; fingerprint, PIN lock and door
     * interaction are read from Persist, so they reflect the last local save, not the server.
     */
    public Settings(SettingsResponse settings) {

        this.door_open_alert_notification_enabled = settings.alertEnabled();
        this.door_open_alert_notification_tone = settings.alertTone();
        this.time_zone = settings.timezone();
        this.pin_code = settings.pinCode();
        this.fingerprint_enabled = Persist.fingerprintEnabled();
        this.pin_code_lock_enabled = Persist.pinCodeLockEnabled();
        this.doorInteraction = Persist.getDoorInteraction();
    }

    public boolean alertsEnabled() {
        return this.door_open_alert_notification_enabled;
    }

    public String alertTone() {
        return this.door_open_alert_notification_tone;
    }

    /**
     * A null context, a read error or a cached object of the wrong type all yield fresh defaults
     * instead of an exception.
     */
    public static Settings cached(Context context) {

        if (context == null)
            return new Settings();

        try {
            return (Settings) Cache.readObjectFromFile(context, "settings");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Settings();
    }

    public static void save(Context context, Settings settings) {
        // Save fingerprint enabled and pin in Persist data
        Persist.enableFingerprint(settings.fingerprint_enabled);
        Persist.enablePinCodeLock(settings.pin_code_lock_enabled);
        Persist.savePin(settings.pin_code);
        // A null door interaction is stored as SWIPE_DOOR, matching the default constructor.
        Persist.saveDoorInteraction(settings.doorInteraction == null ? Constants.DoorInteraction.SWIPE_DOOR.getName() : settings.doorInteraction);
        Log.e("SETTINGS_OBJECT", Persist.getDoorInteraction());

        // First, save cache and send settings to server
        Cache.witeObjectToFile(context, settings, "settings");
        // The request is enqueued and save returns at once; success and failure are only logged,
        // so the cache and Persist keep the new values even if the server rejects them.
        Call<BaseResponse> request = GarageioAPI.updateSettings(settings);

        request.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {

                if (response.isSuccess()) {
                    Log.d("Settings", "Successfully saved!");
                } else {
                    Log.e("Settings", response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {

                t.printStackTrace();
            }
        });
    }
}
