/*
 * Lists the steps of a device setup flow and turns a stored step name back into its step.
 */
package io.belvetia.util;

public enum SetupStep {
    WIFI_TIPS,
    CHOOSE_WIFI,
    PREPARE_WIFI,
    CHECK_CONNECTION,
    CREATE_ACCOUNT,
    REGISTER,
    FAIL_REGISTER,
    CONNECTED,
    FAIL_CONNECTION,
    ADD_WPS,
    PREPARE_SENSOR,
    SCAN_SENSOR,
    NAME_DOOR,
    SETUP_COMPLETE,
    FINISH,
    CHOOSE_DEVICE,
    NO_SETUP,
    PRESETUP_V3,
    CHECK_WIFI_V3,
    WIFI_LIST_V3,
    NETWORK_ASSIST,
    WIFI_CREDENTIALS_V3,
    REGISTRATION_VERIFICATION,
    UPDATE_WIFI_V3,
    SEARCHINGFORUPDATE
    ;

    /**
     * valueOf needs the exact constant name. Null, unknown or differently cased input throws, and
     * the catch falls back to CHOOSE_WIFI, so "check_connection" yields CHOOSE_WIFI.
     */
    public static SetupStep toEnum(String string) {
        try {
            return SetupStep.valueOf(string);
        } catch (Exception ex) {
            return CHOOSE_WIFI;
        }
    }
}
