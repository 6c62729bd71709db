/*
 * Reads controller settings out of the first Payload in this reply's data list. Each accessor
 * catches any exception, such as a null or empty list, and returns a fixed default instead.
 * getObject passes this whole response to the DeviceSettings constructor and falls back to an
 * empty DeviceSettings if that throws.
 */
package io.belvetia.service.response;

import io.belvetia.models.DeviceSettings;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A response for getting controller settings.
 */

public class DeviceSettingsResponse extends BaseResponse implements Serializable {
    private ArrayList<Payload> data;

    public DeviceSettings getObject() {
        try {
            return new DeviceSettings(this);
        } catch(Exception  e) {
            return new DeviceSettings();
        }
    }

    public String dateLastPushed() {
        try {
            return data.get(0).last_pushed_to_blackbox;
        } catch(Exception e) {
            return null;
        }
    }

    public boolean wasPushed() {
        try {
            return data.get(0).pushed_to_blackbox;
        } catch(Exception e) {
            return false;
        }
    }

    public int doorOpenDelay() {
        try {
            return data.get(0).time_before_door_open_alert;
        } catch(Exception e) {
            // With no readable payload the delay is 1. A payload whose int field was never
            // assigned reads 0 instead.
            return 1;
        }
    }

    public String deviceId() {
        try {
            return data.get(0).device_id;
        } catch(Exception e) {
            return null;
        }
    }
}
