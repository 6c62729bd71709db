/*
 * Supplies the app's fixed colors as packed ARGB ints, built either from RGB components or parsed
 * from hex strings, all fully opaque.
 */
package io.belvetia.util;

import android.graphics.Color;

public class Colors {
    public static int beamBlue() {
        return Color.rgb(41, 179, 225);
    }

    public static int mediumGray() {
        return Color.rgb(220, 220, 220);
    }

    public static int mediumRed() { return Color.rgb(202, 26, 33); }

    public static int batteryGray() { return Color.parseColor("#949494"); }

    public static int batteryOrange() { return Color.parseColor("#f5723c"); }

    public static int batteryRed() { return Color.parseColor("#ca1a21"); }
}
