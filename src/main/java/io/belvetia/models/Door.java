/*
 * Represents one door of a device, with its state, sensor and light flags, the user's relationship
 * to it, and Bluetooth sensor details. It moves between components as a Parcelable whose writer
 * and reader must keep the same field order. toString renders the whole object as JSON through
 * Gson. Device.isOwner calls isOwner on each door.
 */
package io.belvetia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Door object
 */
public class Door implements Serializable, Parcelable {

    //region Fields and Objects
    private String id;
    private String state;
    private boolean sensor;
    private boolean light;
    private String name;
    private boolean active;
    private String image;
    private String last_toggled;
    private int entity_number;
    /**
     * Relationship text read by isOwner; only a case-insensitive "Owner" counts, and no setter
     * exists.
     */
    private String user_relationship;
    private boolean bluetooth_sensor;
    private int bluetooth_sensor_battery_level;
    /**
     * Stored and parcelled, but no getter exposes it; it still appears in toString's JSON.
     */
    private String bluetooth_sensor_mac_address;
    //endregion

    public Door() {
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }
    public void setState(String state) { this.state = state; }

    public boolean isSensor() {
        return sensor;
    }
    public void setSensor(boolean sensor) {
        this.sensor = sensor;
    }

    public boolean isLight() {
        return light;
    }
    public void setLight(boolean light) {
        this.light = light;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }

    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }

    public String getLastToggled() {
        return last_toggled;
    }
    public void setLastToggled(String last_toggled) {
        this.last_toggled = last_toggled;
    }

    public int getEntityNumber() {
        return entity_number;
    }
    public void setEntityNumber(int entity_number) { this.entity_number = entity_number; }

    /**
     * A null relationship gives false; the comparison ignores case, so "owner" or "OWNER" also
     * count as ownership.
     */
    public boolean isOwner() {
        if (user_relationship == null)
            return false;
        return user_relationship.equalsIgnoreCase("Owner");
    }

    public int getBatteryLevel() {
        return bluetooth_sensor_battery_level;
    }

    /**
     * Appends a percent sign to the raw int, e.g. 85 becomes "85%"; there is no range check, so -1
     * gives "-1%".
     */
    public String getBatteryLevelPercent() {
        return getBatteryLevel() + "%";
    }

    public boolean hasBluetoothSensor() {
        return bluetooth_sensor;
    }

    //region Parcelable Implementation

    public static final Parcelable.Creator<Door> CREATOR = new Parcelable.Creator<Door>() {
        @Override
        public Door createFromParcel(Parcel in) {
            return new Door(in);
        }

        @Override
        public Door[] newArray(int size) {
            return new Door[size];
        }
    };

    @Override
    public String toString() {
        // Gson serializes each non-transient field by reflection under its own field name, so JSON
        // keys are snake_case such as "last_toggled"; a new Gson instance is built on every call.
        return new Gson().toJson(this);
    }

    /**
     * Reads in the exact order writeToParcel writes; booleans are single bytes where any non-zero
     * value is true. A new field must be added at the same position on both sides.
     */
    protected Door(Parcel in) {
        id = in.readString();
        state = in.readString();
        sensor = in.readByte() != 0;
        light = in.readByte() != 0;
        name = in.readString();
        active = in.readByte() != 0;
        image = in.readString();
        last_toggled = in.readString();
        entity_number = in.readInt();
        user_relationship = in.readString();
        bluetooth_sensor = in.readByte() != 0;
        bluetooth_sensor_battery_level = in.readInt();
        bluetooth_sensor_mac_address = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the layout that Door(Parcel) reads back; the MAC address is written
        // too, last.
        dest.writeString(id);
        dest.writeString(state);
        dest.writeByte((byte) (sensor ? 1 : 0));
        dest.writeByte((byte) (light ? 1 : 0));
        dest.writeString(name);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(image);
        dest.writeString(last_toggled);
        dest.writeInt(entity_number);
        dest.writeString(user_relationship);
        dest.writeByte((byte) (bluetooth_sensor ? 1 : 0));
        dest.writeInt(bluetooth_sensor_battery_level);
        dest.writeString(bluetooth_sensor_mac_address);
    }
    //endregion
}
