/*
 * Page for renaming a door. The view opens with the door's current name. Save sends the edited
 * text to the server and, on success, broadcasts the change and asks the SettingsStateListener to
 * go back. Back only asks the listener to go back. Close does the same and then sends a local
 * "settings-button-clicked" broadcast with open set to false. The listener and door are set only
 * by newInstance.
 */
package io.belvetia.ui.fragments.doors.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.KeyboardHelper;
import io.belvetia.R;
import io.belvetia.models.Door;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;
import io.belvetia.util.SettingsStateListener;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DoorSettingsNameFragment extends Fragment {

    @BindView(R.id.setting_back_button)
    Button backButton;

    @BindView(R.id.door_name)
    EditText doorName;

    private SettingsStateListener listener;
    private Door door;

    /**
     * Fields are assigned directly rather than through an arguments Bundle, so they exist only on
     * this instance.
     */
    public static DoorSettingsNameFragment newInstance(SettingsStateListener stateListener, Door door) {
        DoorSettingsNameFragment fragment = new DoorSettingsNameFragment();
        fragment.listener = stateListener;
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
        View view = inflater.inflate(R.layout.fragment_door_settings_name, container, false);
        ButterKnife.bind(this, view);
        // initUi shows door.getName(). A fragment the system rebuilt has no door and shows none.
        initUi();
        return view;
    }

    /**
     *  OnClick handlers
     */

    @OnClick(R.id.setting_back_button)
    void onBackClicked() {
        listener.onBackRequested();
    }

    @OnClick(R.id.setting_close_button)
    void onCloseButtonClicked() {
        // Pops this page first, then broadcasts so the surrounding settings view can close.
        listener.onBackRequested();

        Intent intent = new Intent("settings-button-clicked");
        intent.putExtra("open", false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

    }

    @OnClick(R.id.save_button)
    void onSaveButtonClicked(Button button) {
        // The keyboard is dismissed before the request, so it is already gone whether the save
        // succeeds or fails.
        KeyboardHelper.dismissKeyboard(doorName.getWindowToken());
        // The text is taken at click time, so edits made during the request change neither what is
        // sent nor what is broadcast.
        final String name = doorName.getText().toString();
        // Fetched before the request so the callback can broadcast without calling getActivity,
        // which may return null once the fragment is detached.
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getActivity());
        GarageioAPI.saveDoorName(door.getId(), name).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                // Success requires both an HTTP success and a body reporting succeeded(). Any
                // other answer is only logged and the page stays open.
                if(response.isSuccess() && response.body().succeeded()) {
                    Log.d("DoorSettingsName", "Saved");

                    // On success a general settings-changed broadcast goes out first, then the new
                    // name for other views. The page is popped only after both are sent, if the
                    // user has not left it already.
                    Intent intent = new Intent("settings-have-changed");
                    broadcasts.sendBroadcast(intent);

                    // Broadcast the door name change to other views
                    Intent iDoorName = new Intent("door-name-changed");
                    iDoorName.putExtra("name", name);
                    broadcasts.sendBroadcast(iDoorName);

                    if (isAdded()) listener.onBackRequested();
                } else {
                    Log.e("DoorSettingsName", response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure is only printed; the page stays open with the typed name.
                t.printStackTrace();
            }
        });
    }

    /**
     *  Util
     *
     */


    private void initUi() {
        if (door != null) doorName.setText(door.getName());
    }
}
