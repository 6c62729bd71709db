/*
 * Describes one door toggle event and formats it for display. The stored seconds timestamp becomes
 * a time or date in a given zone, and the state plus the acting user or channel become an English
 * or Spanish sentence. Spanish is chosen only when the default locale language is "es".
 */
package io.belvetia.models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Event object
 */
public class Event implements Serializable  {

    //region Fields and Objects
    private String door_id;
    private String door_state;
    private String toggle_date_time;
    private String channel;
    private String door_name;
    private boolean was_success;
    /**
     * Only the first element is used, by getUser and getNameOrChannel; a null or empty list means
     * no user, and the channel is shown instead.
     */
    private ArrayList<User> user;
    //endregion

    public Event() {
    }

    public String getDoorId() { return door_id; }
    public boolean wasSuccess() { return was_success; }
    public String getDoorState() {
        return door_state;
    }
    /**
     * Precondition: door_state must be non-null, or this throws NullPointerException; the
     * comparison ignores case.
     */
    public boolean wasOpen() {
        return door_state.equalsIgnoreCase("OPEN");
    }
    public boolean wasClose() { return door_state.equalsIgnoreCase("CLOSED"); }
    public User getUser() {
        if (user != null && user.size() > 0)
            return user.get(0);

        return null;
    }
    /**
     * Parses toggle_date_time as epoch seconds, scales it to milliseconds and renders "h:mm aa" in
     * the zone, e.g. "3600" in "UTC" gives "1:00 AM". TimeZone.getTimeZone falls back to GMT for
     * an unknown id, and a null or non-numeric timestamp is caught and yields "".
     */
    public String getTime(String timeZone) {
        try {
            // toggle_date_time holds a timestamp in seconds
            DateTimeZone zone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone));
            DateTime dateTime = new DateTime(Long.parseLong(toggle_date_time) * 1000L).withZone(zone);
            DateTimeFormatter fmt = DateTimeFormat.forPattern("h:mm aa");
            Log.d("Event", "Time = " + fmt.print(dateTime));
            return fmt.print(dateTime);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Same conversion as getTime, but the pattern "M/d" gives month and day without leading zeros;
     * failures likewise return "".
     */
    public String getDate(String timeZone) {
        try {
            // toggle_date_time holds a timestamp in seconds
            DateTimeZone zone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone));
            DateTime dateTime = new DateTime(Long.parseLong(toggle_date_time) * 1000L).withZone(zone);
            DateTimeFormatter fmt = DateTimeFormat.forPattern("M/d");
            Log.d("Event", "Date = " + fmt.print(dateTime));
            return fmt.print(dateTime);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Any state other than OPEN is worded as closed, so PARTIAL or STOP read "closed"; the date
     * part is empty when getDate fails.
     */
    public String getDescription(String timeZone) {

        final String currentLocale = Locale.getDefault().getLanguage();
        Locale locale = new Locale("es");
        String spanish = locale.getLanguage();

        if (currentLocale.equals(spanish))
            return "Puerta "+ (wasOpen() ? "abierta" : "cerrada") + " por " + setNameOrChannelToSpanish(getNameOrChannel()) + " el " + getDate(timeZone);

        return "Door " + (wasOpen() ? "opened" : "closed") + " by " + getNameOrChannel() + " on " + getDate(timeZone);
    }

    public String getNameOrChannel() {
        if (user != null && user.size() > 0 && user.get(0).getOwnerName().length() > 0)
            return user.get(0).getOwnerName();
        return channel;
    }

    /**
     * Returns the lower-case "sensor de puerta" for mid-sentence use when the language is Spanish
     * and getNameOrChannel is exactly "Door Sensor"; otherwise returns its argument.
     */
    private String setNameOrChannelToSpanish (String channel) {
        final String currentLocale = Locale.getDefault().getLanguage();
        Locale locale = new Locale("es");
        String spanish = locale.getLanguage();

        if (currentLocale.equals(spanish) && getNameOrChannel().equals("Door Sensor"))
            return "sensor de puerta";
        return channel;
    }

    public String getDoorStateSpanish () {
        return setDoorStateToSpanish(door_state);
    }

    /**
     * Maps the four known states to Spanish only under a Spanish locale; matching is
     * case-sensitive, and any other state, including null, is returned as is.
     */
    private String setDoorStateToSpanish (String state) {
        final String currentLocale = Locale.getDefault().getLanguage();
        Locale locale = new Locale("es");
        String spanish = locale.getLanguage();

        if (currentLocale.equals(spanish)) {
            if ("OPEN".equals(state))
                return "ABIERTO";
            if ("CLOSED".equals(state))
                return "CERRADO";
            if ("PARTIAL".equals(state))
                return "PARCIAL";
            if ("STOP".equals(state))
                return "DETENIDO";
        }
        return state;
    }

    public String getDoorSensorSpanish () {
        return setDoorSensorToSpanish(getNameOrChannel());
    }

    /**
     * Capitalized variant for standalone labels; it compares the argument itself, so null passes
     * through unchanged.
     */
    private String setDoorSensorToSpanish (String usernameDoor) {
        final String currentLocale = Locale.getDefault().getLanguage();
        Locale locale = new Locale("es");
        String spanish = locale.getLanguage();

        if (currentLocale.equals(spanish) && "Door Sensor".equals(usernameDoor))
            return "Sensor de puerta";

        return usernameDoor;
    }
}
