/*
 * Reads one door's notification and auto-close settings from the first Payload in the data list.
 * Each getter catches any failure of that read, such as a null or empty list, and returns a
 * default: null for text, false for flags, and 1 for the auto-close delay. getObject hands this
 * response to the DoorSettings constructor and falls back to an empty DoorSettings when that
 * throws.
 */
package io.belvetia.service.response;

import io.belvetia.models.DoorSettings;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Get settings of a door.
 */

public class DoorSettingsResponse extends BaseResponse implements Serializable {

    private ArrayList<Payload> data;

    public DoorSettings getObject() {
        try {
            return new DoorSettings(this);
        } catch (Exception e) {
            return new DoorSettings();
        }
    }

    /**
     * Returns the toggle tone. This is not the open-alert tone that SettingsResponse.alertTone
     * reads from door_open_alert_notification_tone.
     */
    public String alertTone() {
        try {
            return data.get(0).door_toggle_notification_tone;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The notification flags and autoCloseEnabled read false when no payload can be read, just as
     * when the door reports them switched off.
     */
    public boolean openedEnabled() {
        try {
            return data.get(0).door_opened_notification_enabled;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean closedEnabled() {
        try {
            return data.get(0).door_closed_notification_enabled;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean sharedEnabled() {
        try {
            return data.get(0).door_shared_user_activation_notification_enabled;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean partialEnabled() {
        try {
            return data.get(0).door_partially_opened_notification_enabled;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean stoppedEnabled() {
        try {
            return data.get(0).door_stopped_notification_enabled;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean autoCloseEnabled() {
        try {
            return data.get(0).door_auto_close_enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The fallback of 1 applies only when the read throws. A payload whose delay field was never
     * assigned yields 0.
     */
    public int autoCloseDelay() {
        try {
            return data.get(0).door_auto_close_delay;
        } catch (Exception e) {
            return 1;
        }
    }

    public String doorId() {
        try {
            return data.get(0).door_id;
        } catch (Exception e) {
            return null;
        }
    }
}
