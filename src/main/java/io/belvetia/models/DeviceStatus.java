/*
 * Read-only snapshot of a device's live status, filled once from a DeviceStatusResponse and then
 * exposed through getters; there are no setters. The no-argument constructor leaves every field at
 * its Java default: false, 0 or null.
 */
package io.belvetia.models;

import io.belvetia.service.response.DeviceStatusResponse;

import java.io.Serializable;

public class DeviceStatus implements Serializable {

    private boolean connected;
    private int close_fail_count;
    private int light_level;
    private String imp_firmware_version;
    private boolean suspended;
    private String device_id;
    private String ssid;
    private String bssid;
    private String firmware_version;
    /**
     * Signal strength is kept as a String, not a number, so callers must parse it before comparing
     * values.
     */
    private String rssi;

    public boolean isConnected() {
        return connected;
    }

    public int getCloseFailCount() {
        return close_fail_count;
    }

    public int getLightLevel() {
        return light_level;
    }

    public String getImpFirmwareVersion() {
        return imp_firmware_version;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getFirmwareVersion() {
        return firmware_version;
    }

    public String getRssi() {
        return rssi;
    }

    public DeviceStatus() {
    }

    /**
     * Copies each response accessor into its matching field one to one; a null response throws
     * NullPointerException. Both firmware versions stay strings as the response supplies them.
     */
    public DeviceStatus(DeviceStatusResponse response) {
        this.connected = response.isConnected();
        this.close_fail_count = response.closeFailCount();
        this.light_level = response.lightLevel();
        this.imp_firmware_version = response.impFirmwareVersion();
        this.suspended = response.isSuspended();
        this.device_id = response.deviceId();
        this.ssid = response.ssid();
        this.bssid = response.bssid();
        this.firmware_version = response.firmwareVersion();
        this.rssi = response.rssi();
    }
}
