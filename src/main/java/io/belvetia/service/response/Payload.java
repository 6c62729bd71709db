/*
 * Holds the union of the fields that every response type in this package reads. Each response
 * fills and reads only its own subset. Some responses hold a list of these and read entry 0, while
 * DoorUsersResponse, HistoryResponse and SyncResponse hold a single instance. Unassigned boolean
 * fields read false and int fields read 0.
 */
package io.belvetia.service.response;

import io.belvetia.models.Device;
import io.belvetia.models.Event;
import io.belvetia.models.User;

import java.io.Serializable;
import java.util.ArrayList;

public class Payload implements Serializable {
    /**
     * Returned by LoginResponse.token.
     */
    public String authentication_token;
    public String expiration_date;

    public ArrayList<Device> devices;
    public String device_id;
    /**
     * Read by DoorSettingsResponse.alertTone, while SettingsResponse.alertTone reads the
     * open-alert tone below.
     */
    public String door_toggle_notification_tone;
    public String door_open_alert_notification_tone;
    public boolean door_open_alert_notification_enabled;
    public boolean door_opened_notification_enabled;
    public boolean door_closed_notification_enabled;
    public boolean door_shared_user_activation_notification_enabled;
    public boolean door_partially_opened_notification_enabled;
    public boolean door_stopped_notification_enabled;
    public boolean door_auto_close_enabled;
    public int door_auto_close_delay;
    public boolean connected;
    public int light_level;
    public String time_zone;
    public boolean suspended;
    public String ssid;
    public String bssid;
    public String rssi;
    public String firmware_version;
    public String door_id;
    public ArrayList<User> users;
    public ArrayList<Event> toggle_events;
    public boolean pushed_to_blackbox;
    public String last_pushed_to_blackbox;
    public int time_before_door_open_alert;
    public String imp_firmware_version;
    public String pin_code;
    public int close_fail_count;

}
