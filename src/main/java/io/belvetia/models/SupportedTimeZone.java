/*
 * Wraps a TimeZone with its display name, id and whole-hour GMT offset, for labelling time zones
 * in a list.
 */
package io.belvetia.models;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SupportedTimeZone {

    private TimeZone timeZone;
    public String displayName;
    public String timezoneId;
    public long gmtOffset;

    public SupportedTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        this.timeZone.useDaylightTime();
        displayName = timeZone.getDisplayName();
        timezoneId = timeZone.getID();
        int rawOffset = timeZone.getRawOffset();
        // TimeUnit.convert truncates toward zero, e.g. -18000000 ms gives -5.
        gmtOffset = TimeUnit.HOURS.convert(rawOffset, TimeUnit.MILLISECONDS);
    }

    public String getLabel () {
        // "America/New_York" with offset -5 becomes "(GMT-5:00) New York"; zero and positive
        // offsets get a plus sign.
        return "(GMT" + ((gmtOffset >= 0) ? "+" : "") + gmtOffset + ":00) " + timezoneId.replace("America/", "").replace("_", " ");
    }
}
