/*
 * Shows the user's garage doors as pages of a pager, opens or closes the current door by swipe,
 * tap or long press, and slides a per-door settings panel up over the pager. A sync, started from
 * onResume, a shake, a logo tap, a closed settings panel or a device-state broadcast, hides the
 * pager, calls the sync API and hands the result to updateConfiguration, which rebuilds the pager
 * adapter and the settings panel. If the sync body reports code 401, a login runs, stores the new
 * token and starts another sync. The owned/invited choice and each list's last page index are
 * persisted. initUi, run from onActivityCreated, must come before onResume, which starts the shake
 * detector that initUi creates and registers the receivers that onPause and onStop remove.
 */
package io.belvetia.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.seismic.ShakeDetector;

import io.belvetia.R;
import io.belvetia.adapters.DoorPagerAdapter;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.models.Settings;
import io.belvetia.persistence.Persist;
import io.belvetia.service.Constants;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.LoginResponse;
import io.belvetia.service.response.SettingsResponse;
import io.belvetia.service.response.SyncResponse;
import io.belvetia.ui.custom.BackHandlerFragment;
import io.belvetia.ui.custom.BottomSheetFragment;
import io.belvetia.ui.custom.PagerIndicator;
import io.belvetia.ui.custom.SwipeGestureListener;
import io.belvetia.ui.fragments.doors.DoorFragment;
import io.belvetia.ui.fragments.doors.DoorSettingsFragment;
import io.belvetia.ui.fragments.doors.DoorViewPager;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;

import java.util.ArrayList;

import javax.annotation.Nullable;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Main fragment showing the user's doors.
 */

public class MainFragment extends BackHandlerFragment implements ShakeDetector.Listener {
    private static final String TAG = "Main";

    // used by the animations
    private static int BOTTOM_MARGIN_UP = 0;
    /**
     * Bottom margins of the settings container, in dips. UP (0) sets the panel flush with the
     * parent's bottom edge, and DOWN is recomputed in updateConfiguration as minus the pager
     * height, which pushes the panel just below that edge. Because the fields are static, every
     * instance shares the last computed value.
     */
    private static int BOTTOM_MARGIN_DOWN = 0;

    /**
     * Written by networkReceiver together with the menu button's enabled state and the
     * no-connection banner.
     */
    private boolean hasInternet = false;
    /**
     * Set by the "settings-have-changed" broadcast and cleared after the one sync that runs when
     * the settings panel next closes.
     */
    private boolean viewIsDirty = false;
    /**
     * Becomes true only when the up animation ends and false when the down animation ends, so a
     * back press during the slide-up is not consumed.
     */
    private boolean settingsIsShowing = false;

    private DoorPagerAdapter mDoorPagerAdapter;
    private DoorSettingsFragment mDoorSettingsFragment;
    /**
     * Setup state read in onCreateView; onViewCreated checks its redirect flags, and the gesture
     * handlers check isDeviceV3 before toggling.
     */
    private SetupState state;

    /**
     * Built by initSettingsView, so both stay null until a sync delivers devices or the my-doors
     * button is clicked.
     */
    private TranslateAnimation mUpAnimation;
    private TranslateAnimation mDownAnimation;

    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.view_pager) DoorViewPager mViewPager;
    @BindView(R.id.pager_indicator) PagerIndicator pagerIndicator;
    @BindView(R.id.door_settings_container) FrameLayout mDoorSettingsView;
    @BindView(R.id.main_fragment_view) RelativeLayout mRootView;
    @BindView(R.id.door_name) TextView doorNameLabel;
    @BindView(R.id.header_bg) ImageView mHeaderImage;
    @BindView(R.id.zero_doors_container) RelativeLayout mZeroDoorContainer;
    @BindView(R.id.zero_door_message) TextView mDoorErrorTV;
    @BindView(R.id.my_doors_button) Button mMyDoorsButton;
    @BindView(R.id.invited_doors_button) Button mInvitedDoorsButton;
    @BindView(R.id.menu_button) Button menuButton;
    @BindView(R.id.no_connection_banner_home) LinearLayout noConnection;

    /**
     * Chooses whether the pager shows owned or invited doors; loaded from Persist in initUi and
     * written back whenever the user switches lists.
     */
    private boolean showOwnedDoors;

    /**
     * Shake sensor
     */
    private SensorManager mSensorManager;
    private ShakeDetector mShakeDetector;
    /**
     * Static guard against overlapping shake refreshes: hearShake sets it and only
     * updateConfiguration clears it, after it has applied a device list, so shakes are ignored
     * until then.
     */
    private static boolean refeshingViaShake = false;

    private String door_state = "";
    private static final int VIBRATION_DURATION = 250;
    /**
     * mGestureDetector handles the door gesture chosen in initUi, while mGestureDetector2 watches
     * taps on the sync-me-now control; the pager's touch listener feeds both.
     */
    private GestureDetector mGestureDetector;
    private GestureDetector mGestureDetector2;



    /**
     * Door control listeners
     */
    private DoorFragment.DoorListener mDoorListener = new DoorFragment.DoorListener() {
        // Passed to every toggle call; all three callbacks are empty, so open, close and failure
        // outcomes change nothing in this fragment.
        @Override public void onDoorOpening() {
        }

        @Override public void onDoorClosing() {
        }

        @Override public void onDoorToggleFailed() {
        }
    };

    /**
     * Divides by the screen density and adds 0.5 before the int cast to round, e.g. 900 px at
     * density 3.0 gives 300.5, which becomes 300 dips.
     */
    private int pixelsToDips(int pixels) {
        return (int) (pixels / getActivity().getResources().getDisplayMetrics().density + 0.5f);
    }
    /**
     * Inverse of pixelsToDips, e.g. 300 dips at density 2.0 gives 600.5, which becomes 600 px.
     */
    private int dipsToPixels(int dips) {
        return (int) (dips * getActivity().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Gesture handlers return early when this is true, so the later getDoor() and getWidget()
     * calls do not run on a missing fragment, door or widget.
     */
    private boolean isDoorFragmentNull() {
        DoorFragment doorFragment = getCurrentDoorFragment();

        if (doorFragment == null) return true;
        if (getCurrentDoorFragment().getDoor() == null) return true;
        if (getCurrentDoorFragment().getWidget() == null) return true;

        return false;
    }

    private void toggleDoorByTap() {
        // Vibrates for VIBRATION_DURATION (250 ms) before toggling, so the user gets feedback even
        // while the request is pending.
        Log.e("STATE", getCurrentDoorFragment().getDoor().getState());
        ((Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATION_DURATION);
        // Case-insensitive: a CLOSED or PARTIAL door is sent "OPEN", and every other state string,
        // OPEN included, is sent "CLOSED".
        if(getCurrentDoorFragment().getDoor().getState().equalsIgnoreCase("CLOSED")
                || getCurrentDoorFragment().getDoor().getState().equalsIgnoreCase("PARTIAL")) {
            Log.e("TOGGLE", "OPENED");
            getCurrentDoorFragment().toggle(getActivity(), "OPEN", mDoorListener);
        }
        else {
            Log.e("TOGGLE", "CLOSED");
            getCurrentDoorFragment().toggle(getActivity(), "CLOSED", mDoorListener);
        }
    }

    /**
     * Shows a bottom sheet with instructions for the current door and the given slot, which the
     * callers take from the persisted last owned door index. It then tells the current door
     * fragment that an unknown position was detected.
     */
    private void handleUnknownPositionError(int slot) {
        Log.d("UNKNOWN_DOOR_POSITION", "handleUnknownPositionError");
        BottomSheetFragment bottomSheet = BottomSheetFragment.newInstance(getResources().getString(R.string.bottom_sheet_unknown_position_instruction), Constants.BottomSheetContext.UNKNOWN_DOOR_POSITION, getResources().getString(R.string.bottom_sheet_unknown_position_title), getCurrentDoorFragment().getDoor(), slot);

        bottomSheet.show(requireActivity().getSupportFragmentManager(), "");
        getCurrentDoorFragment().onUnknownPositionDetected();
    }

    /**
     * Writes the shared-door error text on the current widget; gesture handlers use this for an
     * unknown position on a V3 device when the invited list is showing.
     */
    private void showSharedError() {
        getCurrentDoorFragment().getWidget().setError(getString(R.string.main_show_shared_error));
    }

    /**
     * Listeners for view pager
     */
    private ViewPager.SimpleOnPageChangeListener onDoorChangedListener = new ViewPager.SimpleOnPageChangeListener() {
        // Runs on every page change. It points the settings panel at the new door and its device,
        // updates the name label and the indicator, and persists the index for the list being
        // shown.
        @Override public void onPageSelected(int position) {
            try {
                Door door = mDoorPagerAdapter.getDoorAtIndex(position);

                if (mDoorSettingsFragment != null && door != null) {
                    mDoorSettingsFragment.setDoor(door);
                    mDoorSettingsFragment.setDevice(mDoorPagerAdapter.getDeviceForDoor(door));
                } else {
                    Log.e("MainFragment", "Door was null");
                }


                // If the door is null, getName throws; the generic catch below takes it, so the
                // label, the indicator and the persisted index keep their old values.
                doorNameLabel.setText(door.getName());
                pagerIndicator.setCurrentIndex(position);

                // Owned and invited lists keep separate saved indices, so switching lists restores
                // each list's own last page.
                if (showOwnedDoors) {
                    Persist.saveLastDoor(mViewPager.getCurrentItem());
                } else {
                    Persist.saveLastInvitedDoor(mViewPager.getCurrentItem());
                }
            } catch (IllegalStateException ise) {
                Log.e(TAG, "Error in onDoorChangedListener");
                ise.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "General error in onDoorChangedListener");
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs after a re-login triggered by a 401 in the sync body: a successful login with a token
     * saves it and starts a new sync.
     */
    private Callback<LoginResponse> authCallback = new Callback<LoginResponse>() {
        @Override public void onResponse(Response<LoginResponse> response, Retrofit retrofit) {
            if (response.isSuccess()) {
                Log.d("MainFragment", "Re-auth success");

                // A successful login without a token is only logged, so no follow-up sync runs.
                if (response.body().token() != null) {
                    Persist.saveToken(response.body().token());
                    syncUserData();
                } else {
                    Log.e("MainFragment", "Token was null");
                }
            } else {
                Log.e("MainFragment", "Reauth: " + response.code() + " " + response.message());
            }
        }

        @Override public void onFailure(Throwable t) {
            t.printStackTrace();
        }
    };

    /**
     * Click handlers
     */

    @OnClick(R.id.menu_button) void onMenuButtonClicked(View view){

        // Slides the settings panel down if its animation exists, then replaces the main container
        // with SettingsFragment on the back stack so Back returns here.
        try {
            if (mDoorSettingsView == null) {
                return;
            }

            if (mDownAnimation != null)
                mDoorSettingsView.startAnimation(mDownAnimation);
            getFragmentManager().beginTransaction().replace(R.id.container, SettingsFragment.newInstance()).addToBackStack(null).commit();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reattaches the current adapter to the pager, switches to owned doors if invited were
     * showing, closes the settings panel and runs a full sync.
     */
    @OnClick(R.id.header_bg) void onLogoClicked(View view) {
        if (mDoorPagerAdapter == null) {
            return;
        }

        mViewPager.setAdapter(mDoorPagerAdapter);

        if (!showOwnedDoors) {
            showOwnedDoors = true;

            Persist.showOwnedDoors(showOwnedDoors);
            updateButton(mMyDoorsButton, true);
            updateButton(mInvitedDoorsButton, false);

            // showOwnedDoors() on the adapter returns false when there is nothing to show; the
            // zero-doors message and an empty indicator take the pager's place.
            if (!mDoorPagerAdapter.showOwnedDoors()) {
                mDoorErrorTV.setText(R.string.main_show_owned_doors);
                pagerIndicator.setMax(0);
                mZeroDoorContainer.setVisibility(View.VISIBLE);
            } else {
                pagerIndicator.setCurrentIndex(Persist.getLastDoor());
                pagerIndicator.setMax(mDoorPagerAdapter.getCount());
                mViewPager.setCurrentItem(Persist.getLastDoor());
                mZeroDoorContainer.setVisibility(View.GONE);
            }
        }

        if(mDownAnimation != null) {
            mDoorSettingsView.startAnimation(mDownAnimation);
        }
        syncUserData();
    }

    /**
     * Only acts when switching from invited to owned. It restores the saved owned index, or shows
     * the zero-doors message, and relabels the header.
     */
    @OnClick(R.id.my_doors_button) void onMyDoorsButtonClicked(View view) {
        if (mDoorPagerAdapter == null) {
            return;
        }

        if (!showOwnedDoors) {
            showOwnedDoors = true;

            Persist.showOwnedDoors(showOwnedDoors);
            updateButton(mMyDoorsButton, true);
            updateButton(mInvitedDoorsButton, false);

            if (!mDoorPagerAdapter.showOwnedDoors()) {
                mDoorErrorTV.setText(R.string.main_show_owned_doors);
                pagerIndicator.setMax(0);
                mZeroDoorContainer.setVisibility(View.VISIBLE);
            } else {
                pagerIndicator.setCurrentIndex(Persist.getLastDoor());
                pagerIndicator.setMax(mDoorPagerAdapter.getCount());
                mViewPager.setCurrentItem(Persist.getLastDoor());
                mZeroDoorContainer.setVisibility(View.GONE);
                showPageIndicator(mDoorPagerAdapter.getCount());
            }
            // Reads the door at the pager's current item, so the adapter must hold a door at that
            // index.
            doorNameLabel.setText(mDoorPagerAdapter.getDoorAtIndex(mViewPager.getCurrentItem()).getName());
        }

        // Runs on every click, even when owned doors were already showing, and rebuilds the
        // settings panel and its animations for the persisted owned door.
        initSettingsView();
    }

    /**
     * Mirror of onMyDoorsButtonClicked for invited doors, using the saved invited index, but it
     * does not rebuild the settings panel.
     */
    @OnClick(R.id.invited_doors_button) void onInvitedDoorsButtonClicked(View view) {
        if (mDoorPagerAdapter == null) {
            return;
        }

        if (showOwnedDoors) {
            showOwnedDoors = false;

            Persist.showOwnedDoors(showOwnedDoors);
            updateButton(mMyDoorsButton, false);
            updateButton(mInvitedDoorsButton, true);

            if (!mDoorPagerAdapter.showInvitedDoors()) {
                mDoorErrorTV.setText(R.string.main_show_shared_doors);
                pagerIndicator.setMax(0);
                mZeroDoorContainer.setVisibility(View.VISIBLE);
            } else {
                pagerIndicator.setCurrentIndex(Persist.getLastInvitedDoor());
                pagerIndicator.setMax(mDoorPagerAdapter.getCount());
                mViewPager.setCurrentItem(Persist.getLastInvitedDoor());
                mZeroDoorContainer.setVisibility(View.GONE);
                showPageIndicator(mDoorPagerAdapter.getCount());
            }
            doorNameLabel.setText(mDoorPagerAdapter.getDoorAtIndex(mViewPager.getCurrentItem()).getName());
        }
    }

    /**
     * Broadcast receivers
     */
    private BroadcastReceiver mDirtyViewReceiver = new BroadcastReceiver() {
        // Only sets a flag; the sync happens when the settings panel closes, so several changes
        // made while it is open cause one refresh.
        @Override public void onReceive(Context context, Intent intent) {
            Log.d("DirtyViewReceiver", "View flagged as dirty");
            viewIsDirty = true;
        }
    };

    private BroadcastReceiver mSettingsButtonReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // A missing "open" extra reads as false and is handled as a close request.
            boolean open = intent.getBooleanExtra("open", false);
            Log.d("SettingsButtonReceiver", "Changing state");
            if (open) {
                // Opening hides both list buttons and fades in the door name before the panel
                // slides up, and the down animation's end restores them.
                YoYo.with(Techniques.SlideOutDown).duration(400).playOn(mMyDoorsButton);
                YoYo.with(Techniques.SlideOutDown).duration(400).playOn(mInvitedDoorsButton);
                YoYo.with(Techniques.FadeIn).duration(400).playOn(doorNameLabel);
                mDoorSettingsView.startAnimation(mUpAnimation);
            } else {
                mDoorSettingsView.startAnimation(mDownAnimation);
                // Closing syncs only if a settings change was flagged while the panel was open,
                // then clears the flag.
                if (viewIsDirty) {
                    syncUserData();
                    viewIsDirty = false;
                }
            }
        }
    };

    private BroadcastReceiver mDoorNameReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String newName = intent.getStringExtra("name");
            Log.d("DoorNameReceiver", "Changing door name to " + newName);
            // A missing "name" extra gives null, which clears the label.
            doorNameLabel.setText(newName);
        }
    };

    private BroadcastReceiver mDeviceStateChangedReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // nothing to refresh when the current door already has the reported state
            if (getCurrentDoorFragment() != null &&
                getCurrentDoorFragment().getDoor() != null &&
                getCurrentDoorFragment().getDoor().getState().equalsIgnoreCase(intent.getStringExtra("doorState"))) {
                return;
            }

            // Any state different from the current door's state triggers a full sync.
            syncUserData();
        }
    };

    /**
     * Registered with the activity in onResume and removed in onStop; the onReceive result is
     * ignored, since the helper updates the UI itself.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            isNetworkAvailable(context);
        }

        private boolean isNetworkAvailable(Context context) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();

                if (info != null) {
                    // One network in CONNECTED state is enough: the menu is enabled, the banner is
                    // hidden, and the loop stops.
                    for (int n = 0; n < info.length; n++) {
                        if (info[n].getState() == NetworkInfo.State.CONNECTED) {
                            Log.d("onReceive", "Has internet");
                            hasInternet = true;
                            menuButton.setEnabled(hasInternet);
                            noConnection.setVisibility(View.GONE);
                            return true;
                        }
                    }
                }
            }

            // Reached when there is no connectivity service, no network list, or no connected
            // network; the menu is disabled and the banner is shown.
            Log.d("onReceive", "No internet");
            hasInternet = false;
            menuButton.setEnabled(hasInternet);
            noConnection.setVisibility(View.VISIBLE);
            return false;
        }
    };

    /**
     * Consumes Back only while the settings panel is up, sliding it down; settingsIsShowing is
     * cleared when that animation ends.
     */
    @Override public boolean onBackPressed() {
        Log.w(TAG, "onBackPressed - settingsIsShowing = " + settingsIsShowing);
        if (settingsIsShowing) {
            mDoorSettingsView.startAnimation(mDownAnimation);
            return true;
        }
        return false;
    }

    @Override public String getTagText() {
        return "main_fragment";
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, v);

        // Read here, before onViewCreated and the gesture handlers use it.
        state = Persist.getSetupState();
        // The result is not used.
        hasActiveInternetConnection();

        // Each door interaction is initialised with a context before initUi compares the persisted
        // interaction name with their getName() values.
        Constants.DoorInteraction.SWIPE_DOOR.initialize(getContext());
        Constants.DoorInteraction.TAP_DOOR.initialize(getContext());
        Constants.DoorInteraction.PRESS_HOLD_DOOR.initialize(getContext());

        return v;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each flag is cleared and persisted before navigating, so returning to this fragment does
        // not redirect again; only the first set flag is handled per call.
        if(state.isAddingFromMenu()) {
            state.setAddingFromMenu(false);
            Persist.saveSetupState(state);

            this.getFragmentManager().beginTransaction().replace(R.id.container, SettingsFragment.newInstance()).addToBackStack(null).commit();
        }

        else if(state.isUpdatingV3WiFi()) {
            state.setUpdatingV3WiFi(false);
            Persist.saveSetupState(state);

            this.getFragmentManager().beginTransaction().replace(R.id.container, SettingsFragment.newInstance()).addToBackStack(null).commit();
        }
    }

    /**
     * initUi needs the views that were bound in onCreateView and must finish before onResume
     * starts the shake detector it creates.
     */
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUi();
    }

    @Override public void onResume() {
        super.onResume();

        if(showOwnedDoors) {
            Log.e(TAG, "***** Last Door: " + Persist.getLastDoor());
        } else {
            Log.e(TAG, "***** Last Invite Door: " + Persist.getLastInvitedDoor());
        }

        // SENSOR_DELAY_GAME gives the shake detector a faster sensor rate than the normal UI rate.
        mShakeDetector.start(mSensorManager, SensorManager.SENSOR_DELAY_GAME);
        // Every resume triggers a full sync, so returning from SettingsFragment reloads the doors.
        syncUserData();

        // These four receivers use the app-local broadcast manager and are removed in onPause; the
        // connectivity receiver below is a system broadcast and is removed in onStop.
        IntentFilter settingsButtonClick = new IntentFilter("settings-button-clicked");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSettingsButtonReceiver, settingsButtonClick);

        IntentFilter dirtyView = new IntentFilter("settings-have-changed");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDirtyViewReceiver, dirtyView);

        IntentFilter doorName = new IntentFilter("door-name-changed");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDoorNameReceiver, doorName);

        IntentFilter stateChange = new IntentFilter("device-state-changed");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDeviceStateChangedReceiver, stateChange);

        IntentFilter iff = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        getActivity().registerReceiver(networkReceiver, iff);
    }

    @Override public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSettingsButtonReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDirtyViewReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDoorNameReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDeviceStateChangedReceiver);

        super.onPause();
    }

    /**
     * Unregistering a receiver that is not registered throws, so the call is wrapped and only
     * logged.
     */
    @Override public void onStop() {
        try {
            getActivity().unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            Log.e("ERROR", "RECEIVER NOT REGISTERED.");
        }

        mShakeDetector.stop();

        super.onStop();
    }

    /** private methods * */

    private void showPageIndicator(int count) {
        // The indicator is hidden when the list has zero or one door.
        pagerIndicator.setVisibility(count <= 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs once, from onActivityCreated. It gives the pager an empty adapter, picks the gesture
     * detector for the persisted door interaction, and creates the shake detector.
     */
    private void initUi() {
        showOwnedDoors = Persist.showOwnedDoors();

        // Empty adapter until the first sync delivers the doors
        mViewPager.setAdapter(new DoorPagerAdapter(getFragmentManager(), new ArrayList<>()));
        // The page-change listener survives the adapter swaps done in updateConfiguration.
        mViewPager.setOnPageChangeListener(onDoorChangedListener);
        // Keeps up to five pages on each side of the current one alive, so door fragments are not
        // recreated while paging.
        mViewPager.setOffscreenPageLimit(5);

        // Pick the gesture detector for the persisted door interaction
        final String defaultInteraction = Constants.DoorInteraction.SWIPE_DOOR
                .getName(); // used when no interaction is persisted

        // An interaction name matching none of the three branches leaves mGestureDetector null,
        // and the touch listener then ignores door gestures.
        String currentInteraction = Persist.getDoorInteraction() == null ? defaultInteraction :
                Persist.getDoorInteraction();

        if (currentInteraction.equalsIgnoreCase(Constants.DoorInteraction.SWIPE_DOOR
                .getName())) {
            // Swipe mode: SwipeGestureListener reports the gesture through onDown and onUp, and
            // the widget decides whether the motion counts as a swipe on the door.
            mGestureDetector =
                    new GestureDetector(getActivity(), new SwipeGestureListener(new SwipeGestureListener.ListenerCallbacks() {
                        @Override
                        public void onDown(MotionEvent down, MotionEvent up) {
                            if (isDoorFragmentNull())
                                return;

                            // The order matters. On a V3 device an unknown position on the owned
                            // list opens the position bottom sheet, while on the invited list it
                            // shows the shared-door error; no toggle is sent in either case.
                            if (getCurrentDoorFragment().getWidget().isUnknown() && showOwnedDoors && state.isDeviceV3()) {
                                handleUnknownPositionError(Persist.getLastDoor());
                                return;
                            }

                            if (getCurrentDoorFragment().getWidget().isUnknown() && state.isDeviceV3()) {
                                showSharedError();
                                return;
                            }

                            // The onDown callback sends "CLOSED" and the onUp callback sends
                            // "OPEN", but only when the widget accepts the swipe.
                            if(getCurrentDoorFragment().getWidget().onDoorSwiped(down, up)) {
                                getCurrentDoorFragment().toggle(getActivity(), "CLOSED", mDoorListener);
                            }
                        }

                        @Override
                        public void onUp(MotionEvent down, MotionEvent up) {
                            if (isDoorFragmentNull())
                                return;


                            if (getCurrentDoorFragment().getWidget().isUnknown() && showOwnedDoors && state.isDeviceV3()) {
                                handleUnknownPositionError(Persist.getLastDoor());
                                return;
                            }

                            if (getCurrentDoorFragment().getWidget().isUnknown() && state.isDeviceV3()) {
                                showSharedError();
                                return;
                            }

                            if (getCurrentDoorFragment().getWidget().onDoorSwiped(down, up)) {
                                getCurrentDoorFragment().toggle(getActivity(),
                                        "OPEN", mDoorListener);
                            }
                        }
                    }));
        } else if (currentInteraction.equalsIgnoreCase(Constants.DoorInteraction.TAP_DOOR
                .getName())) {
            // Tap mode: a confirmed single tap on the door widget toggles it by its current state;
            // returning true marks the tap as handled.
            mGestureDetector =
                    new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            Log.e("TAP", "confirmed");

                            if (isDoorFragmentNull())
                                return false;


                            if (getCurrentDoorFragment().getWidget().isUnknown() && showOwnedDoors && state.isDeviceV3()) {
                                handleUnknownPositionError(Persist.getLastDoor());
                                return false;
                            }

                            if (getCurrentDoorFragment().getWidget().isUnknown() && state.isDeviceV3()) {
                                showSharedError();
                                return false;
                            }

                            if (getCurrentDoorFragment().getWidget().onDoorTapped(e)) {
                                toggleDoorByTap();
                                return true;
                            }

                            return false;
                        }
                    });
        } else if (currentInteraction.equalsIgnoreCase(Constants.DoorInteraction.PRESS_HOLD_DOOR
                .getName())) {
            // Long-press mode follows the same unknown-position checks as tap mode, then uses
            // onDoorTapped to check that the press landed on the door.
            mGestureDetector =
                    new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            if (isDoorFragmentNull())
                                return;

                            if (getCurrentDoorFragment().getWidget().isUnknown() && showOwnedDoors && state.isDeviceV3()) {
                                handleUnknownPositionError(Persist.getLastDoor());
                                return;
                            }

                            if (getCurrentDoorFragment().getWidget().isUnknown() && state.isDeviceV3()) {
                                showSharedError();
                                return;
                            }

                            if (getCurrentDoorFragment().getWidget().onDoorTapped(e)) {
                                toggleDoorByTap();
                            }

                            super.onLongPress(e);
                        }
                    });
        }

        // Created for every interaction mode: a confirmed tap that the current door fragment
        // recognises as its sync-me-now control opens the unknown-position bottom sheet.
        mGestureDetector2 =
                new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (getCurrentDoorFragment().onSyncMeNowClicked(e)) {
                            handleUnknownPositionError(Persist.getLastDoor());
                        }

                        return super.onSingleTapConfirmed(e);
                    }
                });

        // Created here, but the detector starts in onResume and stops in onStop; shakes arrive in
        // hearShake.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mShakeDetector = new ShakeDetector(this);

        progressBar.setIndeterminate(true);

        // The adapter is still unset here, so getCurrentDoorFragment returns null and door_state
        // keeps its empty value.
        if (getCurrentDoorFragment() != null && getCurrentDoorFragment().getDoor() != null)
            door_state = getCurrentDoorFragment().getDoor().getState();
    }

    /**
     * A selected button gets a white background and black text, an unselected one a clear
     * background and white text. The IllegalStateException that getResources throws on a detached
     * fragment is caught.
     */
    private void updateButton(Button button, boolean selected) {
        try {
            if (selected) {
                button.setBackgroundColor(getResources().getColor(R.color.buttonWhite));
                button.setTextColor(getResources().getColor(R.color.black));
            } else {
                button.setBackgroundColor(getResources().getColor(R.color.buttonClear));
                button.setTextColor(getResources().getColor(R.color.buttonWhite));
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    /**
     * True when the active network is connected or connecting; false when there is no active
     * network.
     */
    private boolean hasActiveInternetConnection() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return(networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Sizes and places the settings container, builds its up and down animations from the current
     * margins, and puts a DoorSettingsFragment for the persisted door of the current list into it.
     * mDoorPagerAdapter must already be set.
     */
    private void initSettingsView() {
        // size the settings container to the height of the pager
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        dipsToPixels(Math.abs(BOTTOM_MARGIN_DOWN)));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, dipsToPixels(BOTTOM_MARGIN_DOWN));
        mDoorSettingsView.setLayoutParams(params);

        // set the settings view to the correct bottom margin
        setBottomMargin(mDoorSettingsView, BOTTOM_MARGIN_DOWN);

        // now setup the animation for the settings
        mUpAnimation = makeAnimation(BOTTOM_MARGIN_DOWN, BOTTOM_MARGIN_UP, true);
        mDownAnimation = makeAnimation(BOTTOM_MARGIN_UP, BOTTOM_MARGIN_DOWN, false);

        // Chooses the list from Persist, not from the showOwnedDoors field; the click handlers
        // save the field to Persist before calling this.
        Door initialDoor;
        if(Persist.showOwnedDoors()) {
            initialDoor = mDoorPagerAdapter.getDoorAtIndex(Persist.getLastDoor());
        } else {
            initialDoor = mDoorPagerAdapter.getDoorAtIndex(Persist.getLastInvitedDoor());
        }

        Device device = mDoorPagerAdapter.getDeviceForDoor(initialDoor);

        // Without a device or a door, no new settings fragment is created, and
        // mDoorSettingsFragment keeps any previous one.
        if (device != null && initialDoor != null) {
            try {
                mDoorSettingsFragment =
                        DoorSettingsFragment.newInstance(device, initialDoor);
                getFragmentManager().beginTransaction().replace(R.id.door_settings_container, mDoorSettingsFragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a successful sync. It builds a new adapter from the devices, restores the saved
     * index of the chosen list, and installs the gesture touch listener. It then recomputes the
     * panel margin from the pager height and rebuilds the settings panel.
     */
    private void updateConfiguration(SyncResponse response) {
        if (response == null) return;
        // Callbacks can arrive after the fragment is detached; the check stops them from touching
        // its views and fragment manager.
        if (!isAdded()) return;

        if (response.succeeded()) {
            // syncUserData passes null when devices are missing, and the first check returns for
            // that.
            if(response.devices() == null) {
                updateButton(mMyDoorsButton, true);
                updateButton(mInvitedDoorsButton, false);

                mDoorPagerAdapter.showOwnedDoors();
            } else {
                showOwnedDoors = Persist.showOwnedDoors();

                // A fresh adapter per sync means the door fragments are rebuilt from the server's
                // device list.
                mDoorPagerAdapter = new DoorPagerAdapter(getFragmentManager(), response.devices());

                int newIndex = 0;
                if(showOwnedDoors) {
                    newIndex = Persist.getLastDoor();

                    updateButton(mMyDoorsButton, true);
                    updateButton(mInvitedDoorsButton, false);

                    if (!mDoorPagerAdapter.showOwnedDoors()) {
                        mDoorErrorTV.setText(R.string.main_show_owned_doors);
                        pagerIndicator.setMax(0);
                        mZeroDoorContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    newIndex = Persist.getLastInvitedDoor();

                    updateButton(mMyDoorsButton, false);
                    updateButton(mInvitedDoorsButton, true);

                    if (!mDoorPagerAdapter.showInvitedDoors()) {
                        mDoorErrorTV.setText(R.string.main_show_shared_doors);
                        pagerIndicator.setMax(0);
                        mZeroDoorContainer.setVisibility(View.VISIBLE);
                    }
                }

                // Setting a new adapter drops the old pages before the saved index is applied
                // below.
                mViewPager.setAdapter(mDoorPagerAdapter);
                // Feeds every touch to both detectors and returns false, so the pager still
                // receives the event and can scroll between doors.
                mViewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override public boolean onTouch(View v, MotionEvent event) {
                        if (mGestureDetector != null && mGestureDetector2 != null) {
                            mGestureDetector.onTouchEvent(event);
                            mGestureDetector2.onTouchEvent(event);
                        }
                        return false;
                    }
                });

                // Clears the shake guard now that devices are applied, so the next shake can
                // refresh again.
                refeshingViaShake = false;

                // The pager gets the saved index before the indicator's max and position are set
                // to the new count.
                mViewPager.setCurrentItem(newIndex);
                pagerIndicator.setMax(mDoorPagerAdapter.getCount());
                pagerIndicator.setCurrentIndex(newIndex);

                // Reuses the saved index of the current list to find the fragment whose door name
                // goes into the header.
                int door = 0;
                if (showOwnedDoors) {
                    door = Persist.getLastDoor();
                } else {
                    door = Persist.getLastInvitedDoor();
                }

                // Set the door name for the last selected door
                DoorFragment fragment = mDoorPagerAdapter.getItem(door);
                if (fragment != null) {
                    if (fragment.getDoor() != null) doorNameLabel.setText(fragment.getDoor()
                            .getName());
                }

                // Set page indicator above doors
                pagerIndicator.bringToFront();

                // the open settings height is the height of the pager
                BOTTOM_MARGIN_DOWN = pixelsToDips(mViewPager.getHeight()) * -1;

                // The pager height was converted to a negative dip margin just above, e.g. 900 px
                // at density 3.0 gives -300. If the pager has not been laid out yet, its height is
                // 0 and the margin is 0.
                showPageIndicator(mDoorPagerAdapter.getCount());

                // Checks the current fragment but reads the door of the fragment at the saved
                // index.
                if (getCurrentDoorFragment() != null && fragment.getDoor() != null)
                    door_state = fragment.getDoor().getState();

                // Must run after BOTTOM_MARGIN_DOWN is recomputed, because the container height
                // and both animations are derived from it.
                initSettingsView();
            }
        } else {
            Log.e(TAG, "ERROR: Sync failed. " + response.message);
        }
    }

    /**
     * Null until the first sync installs an adapter; otherwise the adapter's fragment at the
     * pager's current item.
     */
    @Nullable private DoorFragment getCurrentDoorFragment() {
        return mDoorPagerAdapter == null ? null : mDoorPagerAdapter.getItem(mViewPager.getCurrentItem());
    }

    @Override
    public void hearShake() {
        // A shake starts a sync only when no shake-started sync is pending; see refeshingViaShake.
        if (!refeshingViaShake) {
            Log.d(TAG, "REFRESHING VIA SHAKE...");
            refeshingViaShake = true;
            syncUserData();
        } else
            Log.e(TAG, "Shake - Sync blocked, already syncing");
    }

    /**
     * Hides the pager behind the progress bar while the sync request runs, then shows the pager
     * again. A 401 in the body starts re-login, and any other successful response applies the
     * devices, marks setup finished and refreshes settings.
     */
    public void syncUserData() {
        // Hides battery info on the current door widget before the reload; skipped when no adapter
        // exists yet.
        if (mDoorPagerAdapter != null &&
                getCurrentDoorFragment().getWidget() != null)
            getCurrentDoorFragment().getWidget().hideBatteryInfo();

        mViewPager.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        GarageioAPI.sync().enqueue(new Callback<SyncResponse>() {
            @Override
            public void onResponse(Response<SyncResponse> response, Retrofit retrofit) {
                progressBar.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
                if (response.isSuccess()) {
                    Log.i("MainFragment", "Code = " + response.code());
                    // A 401 inside a successful HTTP body means the token expired: authCallback
                    // logs in with the stored credentials and then syncs again.
                    if(response.body().code == 401) {
                        GarageioAPI.login(Persist.getEmail(), Persist.getPassword()).enqueue(authCallback);
                    }
                    else {
                        if (response.body().devices() != null) {
                            Log.i("MainFragement", response.body().devices()
                                    .size() + " devices");
                            updateConfiguration(response.body());
                        } else {
                            updateConfiguration(null);
                        }

                        // Any non-401 successful sync marks setup as finished, even when no
                        // devices were returned.
                        SetupState step = Persist.getSetupState();
                        step.setCurrentStep(SetupStep.FINISH);
                        Persist.saveSetupState(step);

                        refreshSettings();
                    }
                } else {
                    Log.e("MainFragment", "Error: " + response.code() + " " + response.message());
                }
            }

            // A transport failure starts another sync right away; the progress bar stays visible,
            // since onResponse is what hides it.
            @Override public void onFailure(Throwable t) {
                syncUserData();
                t.printStackTrace();
            }
        });
    }

    /**
     * Fetches account settings after a sync, saves them through Settings.save and persists the
     * timezone; the response is dropped if the fragment is no longer added.
     */
    public void refreshSettings() {
        GarageioAPI.refreshSettings().enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Response<SettingsResponse> response, Retrofit retrofit) {
                if (isAdded()) {
                    if (response.isSuccess()) {
                        Settings s = new Settings(response.body());
                        Settings.save(getActivity(), s);
                        Persist.saveTimezone(s.time_zone);
                        Log.i("MainFragment", "Settings: " + response.code() + " " + response.message());
                    } else {
                        Log.e("MainFragment", response.code() + " " + response.message());
                    }
                }
            }

            @Override public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Builds the slide animation for the settings view.
     *
     * @param fromMargin margin we're animating away from
     * @param toMargin margin we're animating too
     * @param up current animation state
     */
    private TranslateAnimation makeAnimation(final int fromMargin, final int toMargin, final boolean up) {
        // The y-delta is from minus to, in dips, converted to pixels. With DOWN = -300 and UP = 0,
        // the up animation moves by -300 dips (upward) and the down animation by +300 dips
        // (downward).
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, (dipsToPixels(fromMargin - toMargin)));
        anim.setDuration(400);
        // fillAfter holds the translated position until onAnimationEnd sets the real margin and
        // clears the animation.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Before sliding up, the margin is reset to the hidden position and the container
                // is drawn above the pager, so it does not slide up under the pager.
                if (up) {
                    setBottomMargin(mDoorSettingsView, BOTTOM_MARGIN_DOWN);
                    mDoorSettingsView.bringToFront();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of a down slide, the door name fades out and the list buttons slide
                // back in, but only if the panel was actually showing. The indicator is then drawn
                // above the hidden panel again.
                if (!up) {
                    if (settingsIsShowing) {
                        YoYo.with(Techniques.FadeOut).duration(200).playOn(doorNameLabel);
                        YoYo.with(Techniques.SlideInUp).duration(200).playOn(mMyDoorsButton);
                        YoYo.with(Techniques.SlideInUp).duration(200).playOn(mInvitedDoorsButton);
                    }
                    settingsIsShowing = false;

                    setBottomMargin(mDoorSettingsView, BOTTOM_MARGIN_DOWN);
                    pagerIndicator.bringToFront();
                } else {
                    settingsIsShowing = true;

                    setBottomMargin(mDoorSettingsView, BOTTOM_MARGIN_UP);
                }

                // Clearing the animation removes the held translation, so only the margin just set
                // decides the position and the offset is not applied twice.
                mDoorSettingsView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return anim;
    }

    /**
     * Converts the dip margin to pixels and requests a layout so it takes effect; the view's
     * layout params must be MarginLayoutParams, or the cast throws.
     */
    private void setBottomMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = dipsToPixels(margin);
        view.requestLayout();
    }
}
