/*
 * Shows the alert options of one door. onViewCreated asks GarageioAPI.refreshDoorSettings for the
 * door's current settings, then fills the list with a DoorAlertsListAdapter built from that reply
 * together with the device and door. newInstance sets the listener, device, door and settings as
 * plain fields, and the list is built from the fetched object, not from the settings field. The
 * spinner is hidden on inflate, shown while the request runs, and hidden when it ends either way.
 * Back and close both ask the listener to go back, and close also broadcasts
 * "settings-button-clicked" with open set to false.
 */
package io.belvetia.ui.fragments.doors.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.adapters.DoorAlertsListAdapter;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.models.DoorSettings;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.DoorSettingsResponse;
import io.belvetia.util.SettingsStateListener;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DoorSettingsAlertsFragment extends Fragment {
    private SettingsStateListener listener;
    private Device device;
    private DoorAlertsListAdapter adapter;
    private Door door;
    private DoorSettings settings;
    @BindView(R.id.setting_back_button) Button backButton;
    @BindView(R.id.setting_close_button) Button closeButton;
    @BindView(R.id.alerts_list) ListView alertsList;
    @BindView(R.id.progress_bar) ProgressBar busyIndicator;

    public static DoorSettingsAlertsFragment newInstance(SettingsStateListener listener,
                                                               Device device,
                                                               Door door,
                                                               DoorSettings settings) {
        DoorSettingsAlertsFragment fragment = new DoorSettingsAlertsFragment();
        fragment.listener = listener;
        fragment.door = door;
        fragment.device = device;
        fragment.settings = settings;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_door_settings_alerts, container, false);
        // Binding must come before the next line, which uses busyIndicator.
        ButterKnife.bind(this, view);
        busyIndicator.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment the system rebuilt has no door, so nothing is fetched.
        if (door == null) {
            return;
        }
        // The spinner is shown only when a request will actually be sent.
        busyIndicator.setVisibility(View.VISIBLE);

        GarageioAPI.refreshDoorSettings(door.getId()).enqueue(new Callback<DoorSettingsResponse>() {
            @Override
            public void onResponse(Response<DoorSettingsResponse> response, Retrofit retrofit) {
                busyIndicator.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    // The adapter is given the settings object from the response body, so the list
                    // reflects the server's values at load time rather than the settings passed to
                    // newInstance.
                    adapter = new DoorAlertsListAdapter(getActivity(), device, door, response.body().getObject());
                    alertsList.setAdapter(adapter);
                } else {
                    // On an HTTP error the list keeps whatever adapter it had, which is none on
                    // the first load, and only the spinner changes.
                    Log.e("DoorSettingsAlerts", response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure only hides the spinner and logs the stack trace, and the user
                // sees no message.
                busyIndicator.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    @OnClick(R.id.setting_back_button)
    void onBackClicked() {
        listener.onBackRequested();
    }

    @OnClick(R.id.setting_close_button)
    void onCloseButtonClicked() {
        // Navigation back happens first. The broadcast then goes through LocalBroadcastManager,
        // which reaches only receivers registered for that action in this process.
        listener.onBackRequested();
        Intent intent = new Intent("settings-button-clicked");
        intent.putExtra("open", false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
