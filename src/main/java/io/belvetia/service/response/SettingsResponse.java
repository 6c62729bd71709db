/*
 * Reads controller-wide alert, time zone and PIN settings from the first Payload in the data list.
 * Any failure of that read, including a null or empty list, yields null for text and false for the
 * alert flag.
 */
package io.belvetia.service.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Retrieve current controller settings.
 */

public class SettingsResponse extends BaseResponse implements Serializable {
    private ArrayList<Payload> data;

    /**
     * Returns the open-alert tone, not the toggle tone that DoorSettingsResponse.alertTone
     * returns.
     */
    public String alertTone() {
        try {
            return data.get(0).door_open_alert_notification_tone;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean alertEnabled() {
        try {
            return data.get(0).door_open_alert_notification_enabled;
        } catch (Exception e) {
            return false;
        }
    }

    public String timezone() {
        try {
            return data.get(0).time_zone;
        } catch(Exception e) {
            return null;
        }
    }

    public String pinCode() {
        try {
            return data.get(0).pin_code;
        } catch (Exception e) {
            return null;
        }
    }
}
