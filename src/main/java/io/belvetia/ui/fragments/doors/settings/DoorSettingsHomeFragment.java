/*
 * Shows the settings home page for one door and fills it from two asynchronous server requests.
 * Creating the view starts one request for the door's event history and one for its settings, and
 * their callbacks write into the bound views whenever they answer. Most buttons ask the
 * SettingsStateListener given to newInstance to open another settings page, passing the device,
 * the door and whatever settings have arrived so far. The settings field is shared between the
 * settings callback and the alerts and auto-close handlers. The close button instead sends a local
 * "settings-button-clicked" broadcast with open set to false.
 */
package io.belvetia.ui.fragments.doors.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.models.DoorSettings;
import io.belvetia.models.Event;
import io.belvetia.persistence.Persist;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.DoorSettingsResponse;
import io.belvetia.service.response.HistoryResponse;
import io.belvetia.ui.fragments.doors.DoorSettingsFragment;
import io.belvetia.util.SettingsStateListener;

import java.util.ArrayList;
import java.util.Locale;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DoorSettingsHomeFragment extends Fragment {

    @BindView(R.id.door_history_button)
    Button historyButton;

    @BindView(R.id.last_action_time)
    TextView lastActionTime;

    @BindView(R.id.last_action_description)
    TextView lastActionDescription;

    @BindView(R.id.battery_level_container)
    LinearLayout batteryLevelContainer;

    @BindView(R.id.battery_level)
    TextView batteryLevel;

    @BindView(R.id.auto_close_detail)
    TextView autoCloseDelay;

    private SettingsStateListener listener;
    private Device device;
    private Door door;
    /**
     * Null until a successful refreshDoorSettings response, and replaced on each later success.
     */
    private DoorSettings settings;

    /**
     * Fields are assigned directly instead of through an arguments Bundle, so they exist only on
     * the instance returned here.
     */
    public static DoorSettingsHomeFragment newInstance(SettingsStateListener stateListener, Device device, Door door) {
        DoorSettingsHomeFragment fragment = new DoorSettingsHomeFragment();
        fragment.listener = stateListener;
        fragment.device = device;
        fragment.door = door;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_door_settings_home, container, false);
        ButterKnife.bind(this, view);

        // Runs after binding because it writes to the bound views; the callbacks of the two
        // requests it starts write to them again later.
        updateUi();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DoorSettingsHome","onResume()");
    }

    /**
     *  OnClick handlers
     */


    @OnClick(R.id.setting_close_button)
    void onCloseButtonClicked(Button button) {
        Intent intent = new Intent("settings-button-clicked");
        intent.putExtra("open", false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

    }

    @OnClick(R.id.door_history_button)
    void onDoorHistoryButtonClicked(Button button) {
        Log.d("DoorSettingsHome", "Activity button clicked");
        // The history, user and name pages are requested even while settings is still null.
        listener.onPageRequested(DoorSettingsFragment.SettingsState.HISTORY, 1, device, door, settings);
    }

    @OnClick(R.id.manage_users_button)
    void onDoorUserButtonClicked(Button button) {
        Log.d("DoorSettingsHome", "Manage users button clicked");
        listener.onPageRequested(DoorSettingsFragment.SettingsState.USER_MANAGEMENT, 1, device, door, settings);
    }

    @OnClick(R.id.edit_name_button)
    void onDoorNameButtonClicked(Button button) {
        Log.d("DoorSettingsHome", "Door name button clicked");
        listener.onPageRequested(DoorSettingsFragment.SettingsState.DOOR_NAME, 1, device, door, settings);
    }

    @OnClick(R.id.favorite_button)
    void onDoorFavoriteButtonClicked(Button button) {
        Log.d("DoorSettingsHome", "Favorite button clicked");
    }

    @OnClick(R.id.alerts_button)
    void onManageAlertButtonClicked() {
        Log.d("DoorSettingsHome", "Manage alert button clicked");
        // Settings arrive later from refreshDoorSettings. Until a successful response fills them,
        // the alerts page is not opened and a tap requests them again.
        if(settings == null) {
            refreshDoorSettings();
            return;
        }
        listener.onPageRequested(DoorSettingsFragment.SettingsState.ALERTS, 1, device, door, settings);

    }

    @OnClick(R.id.auto_close_button)
    void onAutoCloseButtonClickled() {
        Log.d("DoorSettingsHome", "Manage auto-closed button clicked");
        // Same rule as alerts: the auto-close page needs the fetched settings, so a click while
        // they are null only requests them again.
        if(settings == null) {
            refreshDoorSettings();
            return;
        }
        listener.onPageRequested(DoorSettingsFragment.SettingsState.AUTO_CLOSE, 1, device, door, settings);
    }

    /**
     *  Util
     *
     */

    private void updateUi() {
        // Without a door, no request starts and the views keep their layout defaults.
        if(door == null) return;

        refreshDoorActivity();
        refreshDoorSettings();

        // Battery row is shown only for a door with a Bluetooth sensor.
        if (door.hasBluetoothSensor()){
            batteryLevelContainer.setVisibility(View.VISIBLE);
        }else{
            batteryLevelContainer.setVisibility(View.GONE);
        }
        Log.e("DEVICE", door.getId());
        // Runs after the sensor check so it overrides it: a device whose code begins with "6000"
        // hides the row even when the door has a sensor.
        if(device.getCode().startsWith("6000")){
            batteryLevelContainer.setVisibility(View.GONE);
        }

        // The battery text is set whether or not its row is visible.
        batteryLevel.setText(door.getBatteryLevelPercent());
    }

    private void refreshDoorActivity() {
        // Read when the request starts; the callback picks its placeholder language from this
        // value.
        Locale current = Locale.getDefault();
        if(door == null) return;
        GarageioAPI.getDoorHistory(door.getId())
                .enqueue(new Callback<HistoryResponse>() {
                    @Override
                    public void onResponse(Response<HistoryResponse> response, Retrofit retrofit) {
                        if(response.isSuccess()){

                            ArrayList<Event> data = response.body().events();
                            // A non-empty list shows the event at index 0. An empty list shows
                            // Spanish placeholders when the default language is "es", and English
                            // ones otherwise.
                            if (data.size()>0){
                                Event e = data.get(0);
                                // Time and description are both rendered in the timezone stored by
                                // Persist.
                                lastActionTime.setText(e.getTime(Persist.getTimezone()));
                                lastActionDescription.setText(e.getDescription(Persist.getTimezone()));
                            }else{
                                lastActionTime.setText(current.getLanguage().equals(new Locale("es").getLanguage()) ? "Sin actividad" : "All Quite!");
                                lastActionDescription.setText(current.getLanguage().equals(new Locale("es").getLanguage()) ? "Sin actividad en los últimos 7 días" : "Door has no activity in last 7 days");
                            }


                        } else {
                            // An error status is only logged, and the activity views keep their
                            // previous text.
                            Log.e("DoorSettingsHome", response.code() + " " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A network failure is only printed, so the views keep whatever they
                        // showed before.
                        t.printStackTrace();
                    }
                });
    }

    private void refreshDoorSettings() {
        if(door == null) return;
        GarageioAPI.refreshDoorSettings(door.getId()).enqueue(new Callback<DoorSettingsResponse>() {
            @Override
            public void onResponse(Response<DoorSettingsResponse> response, Retrofit retrofit) {
                if(response.isSuccess()) {
                    Log.e("MainFragment", "Door Settings: " + response.code() + " " + response.message() + " " + response.body().doorId());
                    // Storing the settings here is what unlocks the alerts and auto-close pages.
                    settings =response.body().getObject();
                    // For example, a door_auto_close_delay of 300 shows "After 5 min" in English.
                    autoCloseDelay.setText(getAutoCloseDelay(settings.door_auto_close_delay));
                } else {
                    // Settings stay as they were, so those two pages remain locked while settings
                    // is still null.
                    Log.e("MainFragment", response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }


    /**
     * Divides interval by 60 with integer truncation. For example, 300 gives "After 5 min" or "5
     * min", 90 gives "After 1 min", and 30 gives "After 0 min". A value of 1 or less gives
     * "Disabled" or "Desactivado".
     */
    private String getAutoCloseDelay(int interval) {
        Locale current = Locale.getDefault();
        if(current.getLanguage().equals(new Locale("es").getLanguage())){
            if(interval > 1){
                return interval/60+" min";
            } else  {
                return "Desactivado";
            }
        } else {
            if(interval > 1){
                return "After "+interval/60+" min";
            } else  {
                return "Disabled";
            }
        }
    }
}
