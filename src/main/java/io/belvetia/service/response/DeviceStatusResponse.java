/*
 * Reads the controller's live status from the first Payload in the data list, and ignores any
 * later entries. Every getter wraps its read in a catch-all, so a null list, an empty list or a
 * null first entry gives a default rather than an exception: false for flags, 0 for counts and
 * levels, null for text. Because of this, an unreadable reply looks the same as a disconnected,
 * unsuspended device with zero readings.
 */
package io.belvetia.service.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Retrieve current connected status of controller.
 */

public class DeviceStatusResponse extends BaseResponse implements Serializable {
    private ArrayList<Payload> data;

    public boolean isConnected() {
        try {
            return data.get(0).connected;
        } catch (Exception ignored) {
        }
        // Reached only after the read above throws, so "not connected" and "no data" both come
        // back as false.
        return false;
    }

    public int closeFailCount() {
        try {
            return data.get(0).close_fail_count;
        } catch (Exception e) {
            return 0;
        }
    }

    public int lightLevel() {
        try {
            return data.get(0).light_level;
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Reads imp_firmware_version, a separate field from the firmware_version that firmwareVersion
     * returns.
     */
    public String impFirmwareVersion() {
        try {
            return data.get(0).imp_firmware_version;
        } catch(Exception e) {
            return null;
        }
    }

    public boolean isSuspended() {
        try {
            return data.get(0).suspended;
        } catch(Exception e) {
            return false;
        }
    }

    public String deviceId() {
        try {
            return data.get(0).device_id;
        } catch(Exception e) {
            return null;
        }
    }

    public String ssid() {
        try {
            return data.get(0).ssid;
        } catch (Exception e) {
            return null;
        }
    }

    public String bssid() {
        try {
            return data.get(0).bssid;
        } catch (Exception e) {
            return null;
        }
    }

    public String firmwareVersion() {
        try {
            return data.get(0).firmware_version;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The signal strength is kept as text exactly as the payload holds it; nothing here parses it
     * into a number.
     */
    public String rssi() {

        try {
            return data.get(0).rssi;
        } catch (Exception e) {
            return null;
        }
    }
}
