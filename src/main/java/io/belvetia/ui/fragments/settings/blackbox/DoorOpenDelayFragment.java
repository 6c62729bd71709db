/*
 * Lets the user choose how long a door may stay open before an alert, and whether that alert
 * repeats, and sends each change to the server at once. The chosen time and the repeat flag share
 * one integer on DeviceSettings: a base value from the list, plus one when repeat is on. For
 * example, 900 means no repeat and 901 means repeat. onViewCreated reads that integer to set up
 * the switch, then attaches the switch and list listeners, and each of those listeners rewrites
 * the integer and calls saveDeviceSettings. saveDeviceSettings remembers the last value the server
 * accepted, so the list can move back to it when a save fails.
 */
package io.belvetia.ui.fragments.settings.blackbox;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.adapters.DelayTimeListAdapter;
import io.belvetia.models.DeviceSettings;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DoorOpenDelayFragment extends Fragment {

    @BindView(R.id.setting_back_button)
    Button backButton;

    @BindView(R.id.times_list)
    ListView timesList;

    @BindView(R.id.senable_repeat)
    Switch repeatAlert;

    @BindView(R.id.ibInfoRepeatAlert)
    ImageButton infoRepeatAlert;

    private DeviceSettings settings;
    private ArrayList<Integer> availableTimes;
    /**
     * Holds the last value the server accepted, or the value loaded from settings; after a failed
     * save, the list's selected row moves back to it.
     */
    private int previousDelay = 1;
    private DelayTimeListAdapter adapter;
    private AlarmManager alarmManager;
    private int selectedDelayTime = 1;
    /**
     * Follows the switch state; list clicks read it to decide whether to add one to the chosen
     * base time.
     */
    private boolean isRepeatOpenAlertActivate = false;

    /**
     * The fragment keeps and changes this same DeviceSettings reference and sends it on every
     * save. A fragment that the system rebuilds, as after a rotation, reads a copy from its
     * arguments.
     */
    public static DoorOpenDelayFragment newInstance(DeviceSettings settings) {
        DoorOpenDelayFragment fragment = new DoorOpenDelayFragment();
        fragment.settings = settings;
        Bundle args = new Bundle();
        args.putSerializable("settings", settings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields set in newInstance are lost when the system recreates the fragment, so in that
        // case the serialized copy in the arguments is used instead.
        if (settings == null) {
            settings = (DeviceSettings) getArguments().getSerializable("settings");
        }
        // The order here decides which time each row position stands for; the values use the same
        // units as time_before_door_open_alert.
        availableTimes = new ArrayList<Integer>();
        availableTimes.add(1);
        availableTimes.add(300);
        availableTimes.add(600);
        availableTimes.add(900);
        availableTimes.add(1800);
        availableTimes.add(3600);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_settings_door_open_delay, container, false);
        ButterKnife.bind(this, view);
        // The alarm manager is fetched here and kept in a field for the life of the view.
        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        infoRepeatAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), getString(R.string.fragment_door_open_delay_repeat), Toast.LENGTH_SHORT).show();
            }
        });

        // This listener does nothing, so the setChecked calls in onViewCreated save nothing; the
        // saving listener replaces it only after the initial state is set.
        repeatAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter gets the current setting so it can mark the matching row, and previousDelay
        // starts from that same value.
        adapter = new DelayTimeListAdapter(getContext(), availableTimes, settings.time_before_door_open_alert);
        previousDelay = settings.time_before_door_open_alert;
        timesList.setAdapter(adapter);

        Log.i("openAlert", "setting: " + settings.time_before_door_open_alert);

        // Each odd value turns the switch on and its even base turns it off, while 1 also disables
        // the switch. A value not listed leaves the switch and the flag as they were.
        switch (settings.time_before_door_open_alert){
            case 1:
                repeatAlert.setEnabled(false);
                repeatAlert.setChecked(false);
                isRepeatOpenAlertActivate = false;
                break;

            case 300:
                repeatAlert.setChecked(false);
                isRepeatOpenAlertActivate = false;
                repeatAlert.setEnabled(true);
                break;

            case 301:
                repeatAlert.setChecked(true);
                isRepeatOpenAlertActivate = true;
                repeatAlert.setEnabled(true);

                break;

            case 600:
                repeatAlert.setChecked(false);
                isRepeatOpenAlertActivate = false;
                repeatAlert.setEnabled(true);

                break;

            case 601:
                repeatAlert.setChecked(true);
                isRepeatOpenAlertActivate = true;
                repeatAlert.setEnabled(true);

                break;

            case 900:
                repeatAlert.setChecked(false);
                isRepeatOpenAlertActivate = false;
                repeatAlert.setEnabled(true);

                break;

            case 901:
                repeatAlert.setChecked(true);
                isRepeatOpenAlertActivate = true;
                repeatAlert.setEnabled(true);
                break;

            case 1800:
                repeatAlert.setChecked(false);
                isRepeatOpenAlertActivate = false;
                repeatAlert.setEnabled(true);

                break;

            case 1801:
                repeatAlert.setChecked(true);
                isRepeatOpenAlertActivate = true;
                repeatAlert.setEnabled(true);

                break;

            case 3600:
                repeatAlert.setChecked(false);
                isRepeatOpenAlertActivate = false;
                repeatAlert.setEnabled(true);

                break;

            case 3601:
                repeatAlert.setChecked(true);
                isRepeatOpenAlertActivate = true;
                repeatAlert.setEnabled(true);

                break;
        }

        Log.i("openAlert", "isRepeatOpenAlertActivate: " + isRepeatOpenAlertActivate);


        // Toggling shifts the stored value by one, e.g. 600 to 601 when turned on and 601 to 600
        // when turned off, then saves at once. Off disables the switch before unchecking it and
        // saves 1 itself.
        repeatAlert.setOnCheckedChangeListener((compoundButton, isActive) -> {
            // Programmatic unchecks of a disabled switch stop here, so the value is not shifted
            // and no second save is sent.
            if (!compoundButton.isEnabled()) return;
            // The shift starts from the stored value rather than from the list, so the chosen base
            // time is kept.
            int timeOpenAlaert = settings.time_before_door_open_alert;
            Log.i("openAlert", "timeOpenAlaert " + timeOpenAlaert + " settings: " + settings.time_before_door_open_alert);
            if (isActive) {
                timeOpenAlaert++;
                Log.i("openAlert", "timeOpenAlaert " + timeOpenAlaert);
                isRepeatOpenAlertActivate = true;
            } else {
                timeOpenAlaert--;
                Log.i("openAlert", "timeOpenAlaert " + timeOpenAlaert);
                isRepeatOpenAlertActivate = false;
            }
            settings.time_before_door_open_alert = timeOpenAlaert;

            Log.e("openAlert", "settings: " + settings.time_before_door_open_alert);

            saveDeviceSettings();

        });

        // Each row click stores a new delay, keeps the repeat offset when it applies, and saves
        // right away.
        timesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                selectedDelayTime = settings.time_before_door_open_alert;

                // The call marks the clicked row, and its return value is used as the row's delay.
                // If it returns 600 while the switch is on, 601 is stored; with the switch off,
                // 600 is stored.
                if(adapter.setSelectedDelayIndex(position) > 1) {
                    Log.e("openAlert", "selectedDelay: " + selectedDelayTime);
                    selectedDelayTime = !isRepeatOpenAlertActivate ? adapter.setSelectedDelayIndex(position) : adapter.setSelectedDelayIndex(position)+1 ;
                    Log.e("openAlert", "selectedDelay: " + selectedDelayTime);
                    repeatAlert.setEnabled(true);

                }else {
                    Log.e("openAlert", "selectedDelay: " + selectedDelayTime);
                    // Choosing the smallest delay forces repeat off. Disabling the switch before
                    // unchecking it makes the switch listener return early, so only this handler
                    // saves.
                    selectedDelayTime = 1;
                    isRepeatOpenAlertActivate = false;
                    repeatAlert.setEnabled(false);
                    repeatAlert.setChecked(false);
                }

                settings.time_before_door_open_alert = selectedDelayTime;

                Log.e("openAlert", "settings: " + settings.time_before_door_open_alert);

                saveDeviceSettings();
            }
        });

    }

    /**
     * Pops this screen off the back stack right away when the back button is pressed.
     */
    @OnClick(R.id.setting_back_button)
    void onBackButtonClicked(Button button) {
        getFragmentManager().popBackStackImmediate();
    }

    private void saveDeviceSettings() {
        // The value is captured now because settings can change again before the response arrives;
        // previousDelay moves to it only once the server accepts the save.
        final int savedDelay = settings.time_before_door_open_alert;
        GarageioAPI
                .updateDeviceSettings(settings)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                        if (!response.isSuccess()) {
                            Log.e("saveDeviceSettings", "ERROR: " + response.code() + " " + response.message());
                            // The list's highlighted row goes back to the last accepted value.
                            adapter.setSelectedDelay(previousDelay);
                        } else {
                            previousDelay = savedDelay;
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A network or parsing failure resets the list selection the same way a
                        // rejected response does.
                        t.printStackTrace();
                        Log.e("saveDeviceSettings", "Err!");
                        adapter.setSelectedDelay(previousDelay);
                    }
                });
    }
}
