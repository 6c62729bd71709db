/*
 * Lets the user pick a door's auto-close delay from a fixed list and saves the choice at once.
 * onCreate builds the list of delay values. onViewCreated hands that list, plus the current delay
 * from the settings given to newInstance, to a DelayTimeListAdapter. A row tap writes the chosen
 * delay into that same settings object before saveDoorSettings sends it. The old delay and enabled
 * flag are copied into fields before each change, so a failed save can restore both the object and
 * the selected row, and a delay of 1 is stored as auto-close disabled.
 */
package io.belvetia.ui.fragments.doors.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.adapters.DelayTimeListAdapter;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.models.DoorSettings;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;
import io.belvetia.util.SettingsStateListener;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DoorSettingsAutoCloseFragment extends Fragment {

    private SettingsStateListener listener;
    private Device device;
    /**
     * Filled in onCreate, which runs before onViewCreated, so the adapter is always given the six
     * values.
     */
    private ArrayList<Integer> availableTimes;
    private Door door;
    private DoorSettings settings;
    @BindView(R.id.setting_back_button) Button backButton;
    @BindView(R.id.setting_close_button) Button closeButton;
    @BindView(R.id.times_list) ListView timesList;

    private int selectedDelay = 1;
    /**
     * These hold the delay and the enabled flag from before the latest tap. onItemClick sets them,
     * and the save callbacks read them to undo a failed save.
     */
    private int previousDelay = 1;
    private boolean previousEnabled;
    private DelayTimeListAdapter adapter;

    public static DoorSettingsAutoCloseFragment newInstance(SettingsStateListener listener,
                                                           Device device,
                                                           Door door,
                                                           DoorSettings settings) {
        DoorSettingsAutoCloseFragment fragment = new DoorSettingsAutoCloseFragment();
        fragment.listener = listener;
        fragment.door = door;
        fragment.device = device;
        fragment.settings = settings;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        availableTimes = new ArrayList<>();
        // The value 1 heads the list and is the delay that onItemClick treats as turning
        // auto-close off.
        availableTimes.add(1);
        availableTimes.add(300);
        availableTimes.add(600);
        availableTimes.add(900);
        availableTimes.add(1800);
        availableTimes.add(3600);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_door_settings_auto_close, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // settings comes only from newInstance. Without it there is no current delay to mark, so
        // the list is left with no adapter and no click listener.
        if (settings == null) return;

        // The current delay of settings marks the row shown as selected.
        adapter = new DelayTimeListAdapter(getContext(), availableTimes, settings.door_auto_close_delay);
        timesList.setAdapter(adapter);
        timesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The snapshot is taken before any change so the save callbacks can restore it.
                previousDelay = settings.door_auto_close_delay;
                previousEnabled = settings.door_auto_close_enabled;
                // The adapter moves its selection to the tapped row and returns the delay for that
                // row, which replaces the value in the shared settings object.
                settings.door_auto_close_delay = adapter.setSelectedDelayIndex(position);
                // The enabled flag is derived from the delay. If the adapter returns 1 the flag
                // becomes false, and any other value, such as 300, makes it true.
                settings.door_auto_close_enabled = !(settings.door_auto_close_delay == 1);
                // Each tap sends its own request, and the settings object already holds the new
                // values while that request runs.
                saveDoorSettings();
            }
        });
    }

    @OnClick(R.id.setting_back_button)
    void onBackClicked() {
        listener.onBackRequested();
    }

    @OnClick(R.id.setting_close_button)
    void onCloseButtonClicked() {
        listener.onBackRequested();
        Intent intent = new Intent("settings-button-clicked");
        intent.putExtra("open", false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }


    /**
     * Sends the whole settings object. On rejection or network failure the adapter's
     * selection goes back to previousDelay, and settings.door_auto_close_delay and
     * door_auto_close_enabled go back to their earlier values.
     */
    private void saveDoorSettings() {
        // The request is sent with the same object that onItemClick changes, so it carries the
        // delay and flag just set.
        GarageioAPI.updateDoorSettings(settings).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    Log.i("saveDoorSettings", "Success!");
                } else {
                    Log.e("saveDoorSettings", "ERROR: " + response.code() + " " + response.message());
                    // On an HTTP rejection, both settings fields and the adapter's selection
                    // return to the snapshot.
                    settings.door_auto_close_delay = previousDelay;
                    settings.door_auto_close_enabled = previousEnabled;
                    adapter.setSelectedDelay(previousDelay);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                Log.e("saveDoorSettings", "Err!");
                // A network failure is undone the same way as a rejection.
                settings.door_auto_close_delay = previousDelay;
                settings.door_auto_close_enabled = previousEnabled;
                adapter.setSelectedDelay(previousDelay);
            }
        });
    }
}
