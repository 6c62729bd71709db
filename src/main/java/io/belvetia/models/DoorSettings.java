/*
 * Holds one door's notification and auto-close settings, either as local defaults or copied from a
 * DoorSettingsResponse.
 */
package io.belvetia.models;

import io.belvetia.service.response.DoorSettingsResponse;

import java.io.Serializable;

public class DoorSettings implements Serializable {

    public boolean door_opened_notification_enabled;
    public boolean door_closed_notification_enabled;
    public boolean door_shared_user_activation_notification_enabled;
    public boolean door_stopped_notification_enabled;
    public boolean door_partially_opened_notification_enabled;
    public String door_toggle_notification_tone;
    public boolean door_auto_close_enabled;
    public int door_auto_close_delay;
    public String door_id;

    /**
     * Defaults turn every notification and auto-close off and pick the "door_open_2" tone, the
     * same tone name Settings uses by default. door_auto_close_delay is not assigned, so it stays
     * at Java's default of 0.
     */
    public DoorSettings() {

        door_opened_notification_enabled = false;
        door_closed_notification_enabled = false;
        door_shared_user_activation_notification_enabled = false;
        door_stopped_notification_enabled = false;
        door_partially_opened_notification_enabled = false;
        door_toggle_notification_tone = "door_open_2";
        door_auto_close_enabled = false;
        door_id = "";
    }

    /**
     * Copies each response accessor into its field, including the auto-close delay that the
     * default constructor leaves at 0; a null response throws NullPointerException.
     */
    public DoorSettings(DoorSettingsResponse door) {
        this.door_opened_notification_enabled = door.openedEnabled();
        this.door_closed_notification_enabled = door.closedEnabled();
        this.door_shared_user_activation_notification_enabled = door.sharedEnabled();
        this.door_stopped_notification_enabled = door.stoppedEnabled();
        this.door_partially_opened_notification_enabled = door.partialEnabled();
        this.door_toggle_notification_tone = door.alertTone();
        this.door_auto_close_enabled = door.autoCloseEnabled();
        this.door_auto_close_delay = door.autoCloseDelay();
        this.door_id = door.doorId();
    }
}
