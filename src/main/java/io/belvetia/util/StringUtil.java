package io.belvetia.util;

public class StringUtil {

    /**
     * True for a whole number that fits an int, such as "7" or "-70". Null and empty give false.
     */
    public static boolean isNumeric(String string) {
        if (string == null) {
            return false;
        }
        try {
            Integer.parseInt(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
