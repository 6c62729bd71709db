/*
 * Stores login details, saved setup progress and app preferences as key/value pairs in one private
 * SharedPreferences file. The file is reached through App's context. Every accessor looks the file
 * up again and reads or writes a single key. Writes use apply, so the in-memory value changes at
 * once and the disk write follows later.
 */
package io.belvetia.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import io.belvetia.App;
import io.belvetia.util.SetupState;

/**
 * The user's credentials, setup progress and app preferences, kept in SharedPreferences.
 */
public class Persist {

    private static final String PREFERENCES = "io.belvetia.persist";

    /**
     * App.getContext must already return a context before any accessor runs, since each call
     * resolves the preferences through it.
     */
    private static SharedPreferences preferences() {
        return App.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        // A key that was never written reads as null, which is how "not saved" shows for every
        // string getter.
        return preferences().getString(key, null);
    }

    private static void putString(String key, String value) {
        // apply returns at once. A read made right after it already sees the new value, even
        // before the disk write finishes.
        preferences().edit().putString(key, value).apply();
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    private static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static String getUserId() {
        return getString("user_id");
    }

    public static void saveUserId(String userId) {
        putString("user_id", userId);
    }

    public static String getToken() {
        return getString("auth_token");
    }

    public static void saveToken(String token) {
        putString("auth_token", token);
    }

    /**
     * After removal, getToken returns null again, the same as before any login.
     */
    public static void removeToken() {
        preferences().edit().remove("auth_token").apply();
    }

    public static String getEmail() {
        return getString("email");
    }

    public static void saveEmail(String email) {
        putString("email", email);
    }

    public static String getPassword() {
        return getString("password");
    }

    public static void savePassword(String password) {
        putString("password", password);
    }

    /**
     * Null when no setup has been saved.
     */
    public static SetupState getSetupState() {
        String json = getString("setup_state");
        // The setup state is kept as Gson JSON, and a missing entry gives null instead of a
        // default object.
        return json == null ? null : new Gson().fromJson(json, SetupState.class);
    }

    public static void saveSetupState(SetupState state) {
        putString("setup_state", new Gson().toJson(state));
    }

    public static String getNetlist() {
        return getString("netlist");
    }

    public static void setNetlist(String netlist) {
        putString("netlist", netlist);
    }

    public static int getLastDoor() {
        // Position 0 is returned until a door has been saved.
        return preferences().getInt("last_door", 0);
    }

    public static void saveLastDoor(int position) {
        preferences().edit().putInt("last_door", position).apply();
    }

    public static int getLastInvitedDoor() {
        return preferences().getInt("last_invited_door", 0);
    }

    public static void saveLastInvitedDoor(int position) {
        preferences().edit().putInt("last_invited_door", position).apply();
    }

    public static boolean showOwnedDoors() {
        // Owned doors are shown by default. showOwnedDoors() reads this flag, while the overload
        // with a parameter writes it.
        return getBoolean("show_owned_doors", true);
    }

    public static void showOwnedDoors(boolean show) {
        putBoolean("show_owned_doors", show);
    }

    public static String getTimezone() {
        return getString("time_zone");
    }

    public static void saveTimezone(String timezone) {
        putString("time_zone", timezone);
    }

    public static boolean hasPin() {
        String pin = getPin();
        // Both null and "" mean no PIN, so saving an empty string turns the PIN off.
        return pin != null && !pin.isEmpty();
    }

    public static String getPin() {
        return getString("pin");
    }

    public static void savePin(String pin) {
        putString("pin", pin);
    }

    public static boolean fingerprintEnabled() {
        return getBoolean("fingerprint_enabled", false);
    }

    public static void enableFingerprint(boolean enabled) {
        putBoolean("fingerprint_enabled", enabled);
    }

    public static boolean pinCodeLockEnabled() {
        return getBoolean("pin_code_lock_enabled", false);
    }

    public static void enablePinCodeLock(boolean enabled) {
        putBoolean("pin_code_lock_enabled", enabled);
    }

    /**
     * Null until an interaction has been chosen.
     */
    public static String getDoorInteraction() {
        return getString("door_interaction");
    }

    public static void saveDoorInteraction(String interaction) {
        putString("door_interaction", interaction);
    }

    /**
     * The getter and setter share the name and differ only in the boolean parameter.
     */
    public static boolean walkthroughShown() {
        return getBoolean("walkthrough_shown", false);
    }

    public static void walkthroughShown(boolean shown) {
        putBoolean("walkthrough_shown", shown);
    }
}
