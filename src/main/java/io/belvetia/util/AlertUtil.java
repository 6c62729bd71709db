/*
 * Maps between the two alert tone names shown to the user, which come from localized string
 * resources, and the sound file base names they stand for. tones lists the names in the order
 * loud-and-clear then subtle. The two lookups are inverses for known values and fall back to the
 * loud-and-clear pair for anything else.
 */
package io.belvetia.util;

import android.content.Context;

import io.belvetia.R;

import java.util.ArrayList;

public class AlertUtil {
    public static ArrayList<String> tones(Context c) {
        ArrayList<String> tones = new ArrayList<>();
        tones.add(c.getString(R.string.alert_loud_and_clear));
        tones.add(c.getString(R.string.alert_subtle));
        return tones;
    }

    /**
     * Names are compared ignoring case against the current locale's strings, so a name saved under
     * another locale falls through to the default.
     */
    public static String filenameFromName(String name, Context c) {
        if (name.equalsIgnoreCase(c.getString(R.string.alert_loud_and_clear))) {
            return "door_open";
        } else if (name.equalsIgnoreCase(c.getString(R.string.alert_subtle))) {
            return "door_open_2";
        } else {
            return "door_open";
        }
    }

    /**
     * Unknown filenames map to the loud-and-clear name, so name to filename to name always yields
     * one of the two tones.
     */
    public static String nameFromFilename(String filename, Context c) {
        if (filename.equalsIgnoreCase("door_open")) {
            return c.getString(R.string.alert_loud_and_clear);
        } else if (filename.equalsIgnoreCase("door_open_2")) {
            return c.getString(R.string.alert_subtle);
        } else {
            return c.getString(R.string.alert_loud_and_clear);
        }
    }
}
