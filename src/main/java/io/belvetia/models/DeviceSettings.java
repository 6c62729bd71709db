/*
 * Holds per-device settings, either as defaults or copied field by field from a
 * DeviceSettingsResponse.
 */
package io.belvetia.models;

import io.belvetia.service.response.DeviceSettingsResponse;

import java.io.Serializable;

public class DeviceSettings implements Serializable {

    public String last_pushed_to_blackbox;
    public boolean pushed_to_blackbox;
    public int time_before_door_open_alert;
    public String device_id;

    /**
     * Defaults: nothing pushed yet, an alert delay of 900, and empty strings rather than null for
     * the timestamp and device id.
     */
    public DeviceSettings() {

        this.last_pushed_to_blackbox = "";
        this.pushed_to_blackbox = false;
        this.time_before_door_open_alert = 900;
        this.device_id = "";
    }

    public DeviceSettings(DeviceSettingsResponse settings) {

        this.last_pushed_to_blackbox = settings.dateLastPushed();
        this.pushed_to_blackbox = settings.wasPushed();
        this.time_before_door_open_alert = settings.doorOpenDelay();
        this.device_id = settings.deviceId();
    }

}
