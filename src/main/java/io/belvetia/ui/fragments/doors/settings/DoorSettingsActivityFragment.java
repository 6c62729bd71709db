/*
 * Shows a door's event history as a list, fetched once each time the view is created through
 * GarageioAPI.getDoorHistory. newInstance stores the listener, device and door in plain fields.
 * onCreateView binds views through ButterKnife and hides the spinner and the empty message, then
 * onViewCreated shows the spinner and starts the request. The Retrofit callback can arrive after
 * onDestroyView, whose unbind nulls the bound views, so each callback checks a view for null
 * before using any. Back and close both hand control to the listener, and close also broadcasts a
 * local "settings-button-clicked" intent with open set to false.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import io.belvetia.R;
import io.belvetia.adapters.HistoryListAdapter;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.HistoryResponse;
import io.belvetia.util.SettingsStateListener;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DoorSettingsActivityFragment extends Fragment {
    private SettingsStateListener listener;
    private Device device;
    private Door door;
    @BindView(R.id.activity_list) ListView activityList;
    @BindView(R.id.setting_back_button) Button backButton;
    @BindView(R.id.progress_bar) ProgressBar busyIndicator;
    @BindView(R.id.empty_message) TextView emptyMessage;

    private HistoryListAdapter adapter;
    /**
     * Kept from bind so onDestroyView can release the bindings. It is nulled afterwards so a later
     * onDestroyView does not call unbind again, which throws once the bindings are cleared.
     */
    private Unbinder unbinder;

    public DoorSettingsActivityFragment() {
    }

    /**
     * The values are set as fields rather than as arguments, so an instance the framework
     * recreates with the empty constructor has a null listener, device and door.
     */
    public static DoorSettingsActivityFragment newInstance(SettingsStateListener listener, Device device, Door door) {
        DoorSettingsActivityFragment fragment = new DoorSettingsActivityFragment();
        fragment.listener = listener;
        fragment.door = door;
        fragment.device = device;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_door_settings_activity, container, false);
        // initUi must run after bind because it uses the bound views, which are null until then.
        unbinder = ButterKnife.bind(this, view);
        initUi();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        busyIndicator.setVisibility(View.VISIBLE);
        // door is null on an instance the system recreated. The spinner shown just above is hidden
        // again and no request is sent.
        if (door == null) {
            emptyMessage.setVisibility(View.GONE);
            busyIndicator.setVisibility(View.GONE);
            Log.e("DoorSettingsActivity", "Null pointer on door ");
            return;
        }
        GarageioAPI.getDoorHistory(door.getId()).enqueue(new Callback<HistoryResponse>() {
            @Override
            public void onResponse(Response<HistoryResponse> response, Retrofit retrofit) {
                // unbind in onDestroyView sets busyIndicator to null, so a reply that arrives
                // after the view is gone is dropped here.
                if (busyIndicator == null) return;
                busyIndicator.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    ArrayList events = response.body().events();
                    Log.d("DoorSettingsActivity","Events: " + events.size());
                    // With zero events the empty message is shown and no adapter is set. With, for
                    // example, 3 events the message is hidden and the list gets a new
                    // HistoryListAdapter over them.
                    if (events.size() > 0) {
                        emptyMessage.setVisibility(View.GONE);
                        adapter = new HistoryListAdapter(getActivity(), response.body().events());
                        activityList.setAdapter(adapter);
                    } else {
                        emptyMessage.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On an HTTP error only the spinner has been hidden, and the list and the
                    // empty message keep their current state.
                    Log.e("DoorSettingsActivity", response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // This is the same guard as in onResponse, using emptyMessage, which unbind also
                // nulls.
                if (emptyMessage == null) return;
                emptyMessage.setVisibility(View.GONE);
                busyIndicator.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @OnClick(R.id.setting_close_button)
    void onCloseButtonClicked(Button closeButton) {
        // Navigation back happens first. The broadcast then goes through LocalBroadcastManager,
        // which delivers only to receivers registered for that action in this app process.
        listener.onBackRequested();
        Intent intent = new Intent("settings-button-clicked");
        intent.putExtra("open", false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @OnClick(R.id.setting_back_button)
    void onBackClicked() {
        listener.onBackRequested();
    }

    private void initUi() {
        emptyMessage.setVisibility(View.GONE);
        busyIndicator.setVisibility(View.GONE);
    }
}
