/*
 * Helpers that turn door lists into display text and filter devices by ownership and version. The
 * door-based helpers handle at most three doors.
 */
package io.belvetia.util;

import android.content.Context;

import io.belvetia.R;
import io.belvetia.models.Device;
import io.belvetia.models.Door;

import java.util.ArrayList;

public class DeviceUtil {

    /**
     * Joins the first three door names with ", ", so doors A, B, C, D give "A, B, C". An empty
     * list throws IndexOutOfBoundsException at get(0).
     */
    public static String getDoorString(ArrayList<Door> doors) {
        Door door1 = doors.get(0);
        String result = door1.getName();
        if (doors.size() >= 2) {
            Door door2 = doors.get(1);
            result = result + ", " + door2.getName();
        }
        if (doors.size() >= 3) {
            Door door3 = doors.get(2);
            result = result + ", " + door3.getName();
        }
        return result;
    }

    public static String getBlackboxModel(ArrayList<Door> doors, Context c) {
        // Counts 1 to 3 choose a matching title; 0 or 4 or more fall back to the one-door title.
        switch (doors.size()) {
            case 1:
                return c.getString(R.string.blackbox_detail_title);
            case 2:
                return c.getString(R.string.blackbox_detail_title2);
            case 3:
                return c.getString(R.string.blackbox_detail_title3);
        }
        return c.getString(R.string.blackbox_detail_title);
    }

    /**
     * Keeps the input order and returns a new list, leaving the argument unchanged.
     */
    public static ArrayList<Device> filterOwned(ArrayList<Device> devices) {
        ArrayList<Device> ownedDevices = new ArrayList<>();
        for (Device device : devices) {
            if (device.isOwner()) {
                ownedDevices.add(device);
            }
        }
        return ownedDevices;
    }

    /**
     * A null id throws NullPointerException.
     */
    public static boolean isDeviceV3(String deviceId) {
        return deviceId.startsWith("6000"); // v3 device ids start with 6000
    }
}
