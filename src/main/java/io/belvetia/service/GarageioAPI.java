/*
 * Wraps each backend call in a static helper that fills in the stored session values and returns
 * an unexecuted Retrofit Call for the caller to execute or enqueue. Login, password reset, user
 * registration and registration verification send no session values. Every other helper pulls the
 * user id and auth token from Persist at call time. Each helper gets the service from getService,
 * which asks CurrentEnvironment for the instance. A few helpers also derive request data: a date
 * window, bracketed form keys, or fixed field values.
 */
package io.belvetia.service;

import android.util.Log;

import io.belvetia.models.DeviceSettings;
import io.belvetia.models.DoorSettings;
import io.belvetia.models.Settings;
import io.belvetia.persistence.Persist;
import io.belvetia.service.response.BaseResponse;
import io.belvetia.service.response.DeviceSettingsResponse;
import io.belvetia.service.response.DeviceStatusResponse;
import io.belvetia.service.response.DoorSettingsResponse;
import io.belvetia.service.response.DoorUsersResponse;
import io.belvetia.service.response.HistoryResponse;
import io.belvetia.service.response.LoginResponse;
import io.belvetia.service.response.RegisterBlackboxResponse;
import io.belvetia.service.response.RegisterUserResponse;
import io.belvetia.service.response.SettingsResponse;
import io.belvetia.service.response.SyncResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Call;

@SuppressWarnings("WeakerAccess")
public class GarageioAPI {

    public static Call<LoginResponse> login(String emailAddress, String password) {
        return getService().login(emailAddress, password);
    }

    /**
     * The order of user id and token differs between endpoints and follows each GarageioService
     * parameter list, so swapping the two Strings here would send each value under the other field
     * name.
     */
    public static Call<SyncResponse> sync() {
        return getService().sync(Persist.getUserId(), Persist.getToken());
    }

    public static Call<BaseResponse> resetPassword(String emailAddress) {
        return getService().resetPassword(emailAddress);
    }

    /**
     * The last argument always fills the channel form field with the fixed text "3"; doorState is
     * passed through unchanged.
     */
    public static Call<BaseResponse> toggle(String doorId, String doorState) {
        return getService().toggle(Persist.getToken(), Persist.getUserId(), doorId, doorState,
                "3");
    }

    public static Call<DoorSettingsResponse> refreshDoorSettings(String doorId) {
        return getService().refreshDoorSettings(Persist.getUserId(), Persist.getToken(), doorId);
    }

    /**
     * Copies each edited DoorSettings field into its own form field;
     * door_shared_user_activation_notification_enabled is sent under the form name
     * shared_user_activation_notification_enabled.
     */
    public static Call<BaseResponse> updateDoorSettings(DoorSettings editedSettings) {
        return getService().updateDoorSettings(Persist.getToken(), Persist.getUserId(),
                editedSettings.door_id, editedSettings.door_opened_notification_enabled,
                editedSettings.door_closed_notification_enabled,
                editedSettings.door_shared_user_activation_notification_enabled,
                editedSettings.door_stopped_notification_enabled, editedSettings.door_partially_opened_notification_enabled,
                editedSettings.door_toggle_notification_tone, editedSettings.door_auto_close_enabled,
                editedSettings.door_auto_close_delay);
    }

    public static Call<BaseResponse> updateSettings(Settings editedSettings) {
        return getService().updateSettings(Persist.getToken(), Persist.getUserId(),
                editedSettings.door_open_alert_notification_enabled,
                editedSettings.door_open_alert_notification_tone, editedSettings.time_zone,
                editedSettings.pin_code);
    }

    public static Call<SettingsResponse> refreshSettings() {
        return getService().refreshSettings(Persist.getUserId(), Persist.getToken());
    }

    public static Call<BaseResponse> updateDeviceSettings(DeviceSettings editedSettings) {
        return getService().updateDeviceSettings(Persist.getToken(), Persist.getUserId(), editedSettings.device_id, editedSettings.time_before_door_open_alert);
    }

    public static Call<DeviceSettingsResponse> refreshDeviceSettings(String deviceId) {
        return getService().refreshDeviceSettings(Persist.getUserId(), Persist.getToken(), deviceId);
    }

    /**
     * The email_address field comes from Persist, not from the caller, so the request always names
     * the stored account.
     */
    public static Call<BaseResponse> updatePassword(String oldPassword, String newPassword, String newConfirmPassword) {
        return getService().updatePassword(Persist.getToken(), Persist.getUserId(), Persist.getEmail(), oldPassword, newPassword, newConfirmPassword);
    }

    /**
     * Called afresh by every helper rather than cached here, so each request uses whatever
     * instance CurrentEnvironment returns at that moment.
     */
    public static GarageioService getService() {
        return CurrentEnvironment.getServiceInstance();
    }

    /**
     * Builds a window from seven days before now to one day after now, at the same clock time. For
     * example, a call at 10:00:00 asks for 10:00:00 seven days earlier up to 10:00:00 tomorrow.
     */
    public static Call<HistoryResponse> getDoorHistory(String doorId) {
        Date toDate = new Date();
        Date fromDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fromDate);
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        fromDate = calendar.getTime();
        // The same Calendar is reused, so it must be reset to toDate before adding the day;
        // otherwise the end bound would be six days before now.
        calendar.setTime(toDate);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        toDate = calendar.getTime();
        // The pattern has no zone, and the formatter uses the device's default time zone, so both
        // bounds are sent as local wall-clock text.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startDateString = format.format(fromDate);
        String endDateString = format.format(toDate);
        Log.i("GarageioAPI", "Get history between " + startDateString + " and " + endDateString);
        return getService().getHistory(Persist.getUserId(), Persist.getToken(), doorId, startDateString, endDateString);
    }

    public static Call<BaseResponse> saveDoorName(String doorId, String doorName) {
        return getService().saveDoorName(Persist.getToken(), Persist.getUserId(), doorId, doorName);
    }

    public static Call<DoorUsersResponse> getUsersForDoor(String doorId, String channelId) {
        return getService().getUsersForDoor(Persist.getToken(), Persist.getUserId(), doorId, channelId);
    }

    public static Call<BaseResponse> removeUserFromDoor(String doorId, String channelId, String userId) {
        // Holds one bracketed key; for doorId "12" and channelId "2" the form carries
        // doors_to_remove[12][]=2.
        Map<String, String> options = new HashMap<String, String>();
        String addField = "doors_to_remove[" + doorId + "][]";
        options.put(addField, channelId);
        return getService().removeUserFromDoor(Persist.getToken(), Persist.getUserId(), userId, options);
    }

    public static Call<BaseResponse> inviteUserToDoor(String doorId, String channelId, String emailAddress) {
        Map<String, String> options = new HashMap<String, String>();
        // Same key scheme as removal, under invited_to, with the channel id as the value.
        String addField = "invited_to[" + doorId + "][]";
        options.put(addField, channelId);
        return getService().inviteUserToDoor(Persist.getToken(), Persist.getUserId(), emailAddress, options);
    }

    public static Call<BaseResponse> removePendingUserFromDoor(String doorId, String channelId, String inviteIdToRevoke) {
        return getService().removePendingUserFromDoor(Persist.getToken(), Persist.getUserId(), inviteIdToRevoke);
    }

    public static Call<RegisterUserResponse> registerUser(String firstName, String lastName, String emailAddress, String password) {
        // The one password fills both password and password_confirm, so the confirmation always
        // matches; the last three values are fixed.
        return getService().registerUser(firstName, lastName, emailAddress, password, password, "R", 1, "000.000.000.000");
    }

    public static Call<RegisterBlackboxResponse> registerBlackbox(String blackboxId) {
        return getService().registerBlackbox(Persist.getUserId(), Persist.getToken(), blackboxId);
    }

    public static Call<BaseResponse> addWirelessDoorSensor(String doorName, int position, String macAddress, String blackboxId) {
        // The door name goes into the form field "name", bluetooth_sensor is true and the MAC
        // address is sent along.
        return getService().addDoor(Persist.getUserId(), Persist.getToken(), position, blackboxId, doorName, true, macAddress);
    }

    public static Call<BaseResponse> addWiredDoorSensor(String doorName, int position, String blackBoxId) {
        // The wired variant sends bluetooth_sensor false and an empty MAC address through the same
        // endpoint.
        return getService().addDoor(Persist.getUserId(), Persist.getToken(), position, blackBoxId, doorName, false, "");
    }

    public static Call<BaseResponse> removeDoor(String doorId, String blackboxId) {
        return getService().removeDoor(Persist.getUserId(), Persist.getToken(), blackboxId, doorId);
    }

    public static Call<BaseResponse> updateDoor(String blackboxId, String doorId, String macAddress) {
        // Position is always 1 and bluetooth_sensor always true here, whatever the door had
        // before.
        return getService().updateDoor(Persist.getUserId(), Persist.getToken(), blackboxId, doorId, 1, true, macAddress);
    }

    public static Call<DeviceStatusResponse> getDeviceStatus(String deviceId) {
        return getService().getDeviceStatus(Persist.getUserId(), Persist.getToken(), deviceId);
    }

    /**
     * The token and id come from the caller and go out as the validate and id fields; no stored
     * session values are added.
     */
    public static Call<BaseResponse> registrationVerification(String token, String id) {
        return getService().registrationVerification(token, id);
    }

}
