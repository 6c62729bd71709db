/*
 * Retrofit interface that maps each backend endpoint to a method. Retrofit builds the
 * implementation, and the base URL is set wherever that happens, since paths here are relative and
 * mix v3 and v4. POST methods send form-encoded bodies built from @Field parameters. GET methods
 * put every argument in the query string. The annotated field names, not the Java parameter names,
 * decide what the server receives.
 */
package io.belvetia.service;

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

import java.util.Map;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

@SuppressWarnings("SameParameterValue")
public interface GarageioService {

    @FormUrlEncoded
    @POST("v3/Auth")
    Call<LoginResponse> login(@Field("email_address") String emailAddress, @Field("password") String password);

    /**
     * Every GET here carries Cache-Control: no-cache, so an HTTP cache must revalidate with the
     * server instead of serving a stored sync or status reply.
     */
    @GET("v3/Sync")
    @Headers("Cache-Control: no-cache")
    Call<SyncResponse> sync(@Query("user_id") String userId, @Query("auth_token") String token);

    @FormUrlEncoded
    @POST("v3/ForgotPassword")
    Call<BaseResponse> resetPassword(@Field("email_address") String emailAddress);

    @FormUrlEncoded
    @POST("v3/Toggle")
    Call<BaseResponse> toggle(@Field("auth_token") String authToken, @Field("user_id") String userId, @Field("door_id") String doorId, @Field("door_state") String doorState, @Field("channel") String channel);

    /**
     * Shares the path v4/DoorSettings with the update below; only the HTTP method tells the two
     * requests apart.
     */
    @GET("v4/DoorSettings")
    @Headers("Cache-Control: no-cache")
    Call<DoorSettingsResponse> refreshDoorSettings(@Query("user_id") String userId, @Query("auth_token") String authToken, @Query("door_id") String doorId);

    @FormUrlEncoded
    @POST("v4/DoorSettings")
    Call<BaseResponse> updateDoorSettings(@Field("auth_token") String authToken, @Field("user_id") String userId, @Field("door_id") String doorId, @Field("door_opened_notification_enabled") boolean doors_opened_notification_enabled, @Field("door_closed_notification_enabled") boolean doors_closed_notification_enabled, @Field("shared_user_activation_notification_enabled") boolean shared_user_activation_notification_enabled, @Field("door_stopped_notification_enabled") boolean doors_stopped_notification_enabled, @Field("door_partially_opened_notification_enabled") boolean doors_partially_opened_notification_enabled, @Field("door_toggle_notification_tone") String door_toggle_notification_tone, @Field("door_auto_close_enabled") boolean door_auto_close_enabled, @Field("door_auto_close_delay") int door_auto_close_delay);

    @FormUrlEncoded
    @POST("v3/UserSettings")
    Call<BaseResponse> updateSettings(@Field("auth_token") String authToken, @Field("user_id") String userId, @Field("door_open_alert_notification_enabled") boolean door_open_alert_notification_enabled, @Field("door_open_alert_notification_tone") String door_open_alert_notification_tone, @Field("time_zone") String time_zone, @Field("pin_code") String pin_code);

    @GET("v3/UserSettings")
    @Headers("Cache-Control: no-cache")
    Call<SettingsResponse> refreshSettings(@Query("user_id") String userId, @Query("auth_token") String authToken);

    @FormUrlEncoded
    @POST("v3/DeviceSettings")
    Call<BaseResponse> updateDeviceSettings(@Field("auth_token") String authToken, @Field("user_id") String userId, @Field("device_id") String deviceId, @Field("time_before_door_open_alert") int timeBeforeDoorOpenAlert);

    @GET("v3/DeviceSettings")
    @Headers("Cache-Control: no-cache")
    Call<DeviceSettingsResponse> refreshDeviceSettings(@Query("user_id") String userId, @Query("auth_token") String authToken, @Query("device_id") String deviceId);

    @FormUrlEncoded
    @POST("v3/UpdatePassword")
    Call<BaseResponse> updatePassword(@Field("auth_token") String authToken, @Field("user_id") String userId, @Field("email_address") String emailAddress, @Field("current_password") String oldPassword, @Field("new_password") String newPassword, @Field("confirm_new_password") String newConfirmPassword);

    @GET("v3/ToggleHistory")
    @Headers("Cache-Control: no-cache")
    Call<HistoryResponse> getHistory(@Query("user_id") String userId, @Query("auth_token") String authToken, @Query("door_id") String doorId, @Query("start_date") String startDateString, @Query("end_date") String endDateString);

    @FormUrlEncoded
    @POST("v3/UpdateDoorName")
    Call<BaseResponse> saveDoorName(@Field("auth_token") String authToken, @Field("user_id") String userId, @Field("door_id") String doorId, @Field("door_name") String doorName);

    @GET("v3/UsersHavingAccessToDoor")
    @Headers("Cache-Control: no-cache")
    Call<DoorUsersResponse> getUsersForDoor(@Query("auth_token") String authToken, @Query("user_id") String userId, @Query("device_id") String deviceId, @Query("door_id") String doorId);

    @FormUrlEncoded
    @POST("v3/RemoveUserFromDoor")
    Call<BaseResponse> removeUserFromDoor(@Field("requesting_user_auth_token") String authToken, @Field("requesting_user_id") String userId, @Field("user_id_to_remove") String idToRemove, @FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("v3/InviteUser")
    Call<BaseResponse> inviteUserToDoor(@Field("auth_token") String authToken, @Field("user_id") String userId, @Field("invited_email_address") String emailAddress, @FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("v3/RevokePendingDoorInvite")
    Call<BaseResponse> removePendingUserFromDoor(@Field("requesting_user_auth_token") String authToken, @Field("requesting_user_id") String userId, @Field("invite_id") String idToRevoke);

    @FormUrlEncoded
    @POST("v3/RegisterUser")
    Call<RegisterUserResponse> registerUser(@Field("first_name") String firstName, @Field("last_name") String lastName, @Field("email_address") String emailAddress, @Field("password") String password, @Field("password_confirm") String passwordConfirm, @Field("registration_type") String registrationType, @Field("agree_to_terms") int agreeToTerms, @Field("ip_address") String ipAddress);

    @FormUrlEncoded
    @POST("v3/RegisterBlackbox")
    Call<RegisterBlackboxResponse> registerBlackbox(@Field("user_id") String userId, @Field("auth_token") String authToken, @Field("device_code") String deviceCode);

    @FormUrlEncoded
    @POST("v3/AddDoor")
    Call<BaseResponse> addDoor(@Field("user_id") String userId, @Field("auth_token") String authToken, @Field("position") int position, @Field("device_id") String deviceId, @Field("name") String blackboxId, @Field("bluetooth_sensor") boolean bluetooth_sensor, @Field("bluetooth_sensor_mac_address") String bluetooth_sensor_mac_address);

    @FormUrlEncoded
    @POST("v3/UpdateDoor")
    Call<BaseResponse> updateDoor(@Field("user_id") String userId, @Field("auth_token") String authToken, @Field("device_id") String deviceId, @Field("door_id") String doorId, @Field("position") int position, @Field("bluetooth_sensor") boolean bluetooth_sensor, @Field("bluetooth_sensor_mac_address") String bluetooth_sensor_mac_address);

    @GET("v3/DeviceStatus")
    @Headers("Cache-Control: no-cache")
    Call<DeviceStatusResponse> getDeviceStatus(@Query("user_id") String userId, @Query("auth_token") String token, @Query("device_id") String deviceId);

    @FormUrlEncoded
    @POST("v3/RemoveDoor")
    Call<BaseResponse> removeDoor(@Field("user_id") String userId, @Field("auth_token") String authToken, @Field("device_id") String deviceId, @Field("door_id") String channelId);

    @FormUrlEncoded
    @POST("v4/RegistrationVerification")
    Call<BaseResponse> registrationVerification(@Field("validate") String token, @Field("id") String id);

}
