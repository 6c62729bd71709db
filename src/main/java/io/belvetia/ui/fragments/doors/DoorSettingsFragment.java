/*
 * Hosts a stack of door settings pages in its child container, starting with a home page built
 * from the current device and door. Each child page gets this fragment as its
 * SettingsStateListener. It calls onPageRequested to push a page or onBackRequested to pop one, so
 * the back stack follows the page depth. While resumed, it also listens for a local
 * "door-name-changed" broadcast and writes the new name into the shared Door object.
 */
package io.belvetia.ui.fragments.doors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import io.belvetia.R;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.models.DoorSettings;
import io.belvetia.ui.fragments.doors.settings.DoorSettingsActivityFragment;
import io.belvetia.ui.fragments.doors.settings.DoorSettingsAlertsFragment;
import io.belvetia.ui.fragments.doors.settings.DoorSettingsAutoCloseFragment;
import io.belvetia.ui.fragments.doors.settings.DoorSettingsHomeFragment;
import io.belvetia.ui.fragments.doors.settings.DoorSettingsNameFragment;
import io.belvetia.ui.fragments.doors.settings.DoorSettingsNewUserFragment;
import io.belvetia.ui.fragments.doors.settings.DoorSettingsUsersFragment;
import io.belvetia.util.SettingsStateListener;

public class DoorSettingsFragment extends Fragment implements SettingsStateListener {

    private static final String TAG = "DoorSettings";

    /**
     * Set only by newInstance or the setters and not stored in arguments, so both are null after
     * the system recreates the fragment.
     */
    private Door door;
    private Device device;

    /**
     * The last page code received. It is only recorded and never read here.
     */
    private int viewDepthIndex = 0;
    private SettingsState currentState;

    public DoorSettingsFragment() {
        // Required empty public constructor
    }

    public static DoorSettingsFragment newInstance(Device device, Door door) {
        DoorSettingsFragment fragment = new DoorSettingsFragment();
        fragment.door = door;
        fragment.device = device;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_door_settings, container, false);
        ButterKnife.bind(this, view);
        // The fragment is attached by now, so the child fragment manager can be used.
        initUi();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a rename broadcast during a pause is missed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDoorNameReceiver,
                new IntentFilter("door-name-changed"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDoorNameReceiver);
        super.onPause();
    }

    /**
     * door must not be null, because its id is logged outside initUi's guard. Setting it rebuilds
     * the home page from the new value.
     */
    public void setDoor(Door door) {
        Log.e("DoorSettingsFragment", "Setting door: " + door.getId());
        this.door = door;
        initUi();
    }

    public void setDevice(Device device) {
        Log.e("DoorSettingsFragment", "Setting device: " + device.getCode());
        this.device = device;
        initUi();
    }

    /**
     * A null door or device, or a call before the fragment is attached, throws inside the try, and
     * the failure is only logged.
     */
    private void initUi() {
        try {
            Log.e("DEVICE " + TAG, door.getId());
            Log.e("DEVICE " + TAG + " dev", device.getCode());
            // No back stack entry is added, so the home page sits at the bottom of the stack and
            // popping never removes it.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.door_settings_fragment, DoorSettingsHomeFragment.newInstance(this, device, door))
                    .commit();
        } catch (Exception e) {
            Log.e(TAG, "Could not init door settings UI");
            e.printStackTrace();
        }
    }

    /**
     * The page is chosen by src alone. DOOR_NAME gets only the door, while ALERTS and AUTO_CLOSE
     * also get doorSettings.
     */
    @Override
    public void onPageRequested(SettingsState src, int code, Device device, Door door, DoorSettings doorSettings) {
        Log.e(TAG, "Change to index: " + code);
        viewDepthIndex = code;
        currentState = src;
        Fragment fragment = null;
        if (currentState == SettingsState.HISTORY) {
            fragment = DoorSettingsActivityFragment.newInstance(this, device, door);
        } else if (currentState == SettingsState.USER_MANAGEMENT) {
            fragment = DoorSettingsUsersFragment.newInstance(this, device, door);
        } else if (currentState == SettingsState.DOOR_NAME) {
            fragment = DoorSettingsNameFragment.newInstance(this, door);
        } else if (currentState == SettingsState.USER_INVITE) {
            fragment = DoorSettingsNewUserFragment.newInstance(this, device, door);
        } else if (currentState == SettingsState.ALERTS) {
            fragment = DoorSettingsAlertsFragment.newInstance(this, device, door, doorSettings);
        } else if (currentState == SettingsState.AUTO_CLOSE) {
            fragment = DoorSettingsAutoCloseFragment.newInstance(this, device, door, doorSettings);
        }
        // The page slides in from the right and leaves to the left. On pop, the reverse slides
        // run, and the back stack entry lets onBackRequested return to the previous page.
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                     android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.door_settings_fragment, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackRequested() {
        Log.e(TAG, "Requesting back");
        // Pops one page. With an empty back stack, nothing happens.
        getChildFragmentManager().popBackStack();
    }

    private BroadcastReceiver mDoorNameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new name is written into the same Door object the child pages were given, so
            // they see it too.
            String name = intent.getStringExtra("name");
            door.setName(name);
        }
    };

    public enum SettingsState {
        HISTORY,
        USER_MANAGEMENT,
        DOOR_NAME,
        USER_INVITE,
        ALERTS,
        AUTO_CLOSE
    }
}
