/*
 * Runs a multi-page device setup flow kept in one persisted SetupState: checkStateStep maps the
 * state's current step to a page and swaps it into the fragment container, both on creation and on
 * every resume. Pages report progress through the SetupStateChangeListener callbacks, which write
 * into the shared state and mostly save it at once, so a recreated activity reopens on the same
 * page. Back presses choose the previous page by the type of fragment shown, sometimes changing
 * the step or leaving for the login, main or configure screen. MainActivity starts this activity
 * only after saving the step and flags it wants.
 */
package io.belvetia.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drarevel.blinkup.BlinkupController;
import com.melvinia.beacon.Beacon;

import io.belvetia.R;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.persistence.Persist;
import io.belvetia.ui.fragments.install.BlinkUpPrepareFragment;
import io.belvetia.ui.fragments.install.CreateAccountFragment;
import io.belvetia.ui.fragments.install.NetworkAssistFragment;
import io.belvetia.ui.fragments.install.RegistrationV3Fragment;
import io.belvetia.ui.fragments.install.SetupChooseDeviceFragment;
import io.belvetia.ui.fragments.install.SetupWifiFragment;
import io.belvetia.ui.fragments.install.SetupWpsFragment;
import io.belvetia.ui.fragments.install.UpdateWifiV3Instructions;
import io.belvetia.ui.fragments.install.V3PresetupFragment;
import io.belvetia.ui.fragments.install.WifiCredentialsV3Fragment;
import io.belvetia.ui.fragments.install.WifiListV3Fragment;
import io.belvetia.ui.fragments.install.WifiTipsFragment;
import io.belvetia.ui.fragments.install.WifiTipsV3Fragment;
import io.belvetia.util.AppUtil;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SetupActivity extends AppCompatActivity implements SetupStateChangeListener {

    private static final String TAG = "SetupActivity";

    /** Connectivity manager available to the setup flow. */
    public ConnectivityManager connectivityManager;

    /**
     * Network callback available to the setup flow.
     */
    public ConnectivityManager.NetworkCallback nc;

    /* State handling for Activity */
    private SetupState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        // With no saved state a new SetupState is used, and it is saved at once so later reads of
        // the saved state find this instance's values.
        if ((state = Persist.getSetupState()) == null) {
            state = new SetupState();
        }

        Persist.saveSetupState(state);

        // onResume calls checkStateStep again right after this; the class check at the end of that
        // method keeps the repeat from loading a second copy of a page already shown.
        checkStateStep();

        new Beacon.Builder()
                .withBeaconId("YOUR_BEACON_ID")
                .build();
    }

    /**
     * Takes the current setup state and loads the corresponding fragment.  We use this method to
     * restore the available fragment when activity is recreated as well.
     */
    private void checkStateStep() {
        Log.d(TAG, "checkStateStep: " + state.getCurrentStep());
        // The page currently shown, used only to skip a reload of the same page.
        Fragment startFrag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Fragment targetFrag;

        // Steps without a case of their own, such as CREATE_ACCOUNT, NO_SETUP or FINISH, fall to
        // the default and open the account page.
        switch (state.getCurrentStep()) {
            case WIFI_TIPS:
                targetFrag = WifiTipsFragment.newInstance();
                break;
            case CHOOSE_WIFI:
                targetFrag = SetupWifiFragment.newInstance();
                break;
            case ADD_WPS:
                targetFrag = SetupWpsFragment.newInstance();
                break;
            case PREPARE_WIFI:
                targetFrag = BlinkUpPrepareFragment.newInstance();
                break;
            case CHOOSE_DEVICE:
                targetFrag = SetupChooseDeviceFragment.newInstance();
                break;
            case PRESETUP_V3:
                targetFrag = V3PresetupFragment.newInstance();
                break;
            case CHECK_WIFI_V3:
                targetFrag = WifiTipsV3Fragment.newInstance();
                break;
            case WIFI_LIST_V3:
                targetFrag = WifiListV3Fragment.newInstance();
                break;
            case WIFI_CREDENTIALS_V3:
                targetFrag = WifiCredentialsV3Fragment.newInstance();
                break;
            case REGISTRATION_VERIFICATION:
                targetFrag = RegistrationV3Fragment.newInstance();
                break;
            case UPDATE_WIFI_V3:
                targetFrag = UpdateWifiV3Instructions.newInstance();
                break;
            case NETWORK_ASSIST:
                // The network assist page needs API 29 or higher; older devices land on the
                // account page instead.
                if (AppUtil.isApiQOrHigher()) {
                    targetFrag = NetworkAssistFragment.newInstance();
                } else {
                    Log.e(TAG, "restoreSetupState: Cannot access NETWORK_ASSIST. Requires API 29 or higher.");
                    targetFrag = CreateAccountFragment.newInstance();
                }
                break;
            default:
                targetFrag = CreateAccountFragment.newInstance();
        }

        // Pages are matched by exact class: with step CHOOSE_WIFI and a SetupWifiFragment already
        // shown, nothing is committed, so a resume does not push a duplicate back stack entry.
        if (startFrag != null && targetFrag.getClass().equals(startFrag.getClass())) return;

        loadFragment(targetFrag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Uses the in-memory state, so step changes made by callbacks since the last check decide
        // the page shown after a resume.
        checkStateStep();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wraps the base context with ViewPump.
     *
     * @param newBase The context passed by the system.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Passes activity results on to the BlinkUp controller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult requestCode=" + requestCode + " and resultCode=" + resultCode);
        // Every result is handed to the BlinkupController singleton whatever its request code; the
        // controller decides what to do with it.
        BlinkupController.getInstance().handleActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Navigates back between the pages of the setup flow.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is chosen by the class of the shown page rather than by popping the back
        // stack, which only happens in the final fallback.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment instanceof CreateAccountFragment) {
            // The step is reset to NO_SETUP and saved before the login screen opens.
            onStepChanged(SetupStep.NO_SETUP);
            startActivity(new Intent(this, LoginActivity.class));
        } else if (fragment instanceof WifiTipsFragment) {
            // A flow started from the menu or a Wi-Fi update leaves back to the main screen with
            // step FINISH; a first-time setup goes back to the account page.
            if (state.isAddingFromMenu() || state.isUpdatingV3WiFi()) {
                onStepChanged(SetupStep.FINISH);
                Intent intent = new Intent(this, MainActivity.class);
                state.setAddingAnother(false);
                startActivity(intent);
            } else {
                onStepChanged(SetupStep.CREATE_ACCOUNT);
                loadFragment(CreateAccountFragment.newInstance());
            }
        } else if (fragment instanceof SetupWifiFragment) {
            loadFragment(SetupChooseDeviceFragment.newInstance());
        } else if (fragment instanceof SetupChooseDeviceFragment) {
            loadFragment(WifiTipsFragment.newInstance());
        } else if (fragment instanceof UpdateWifiV3Instructions) {
            // The update flag and device id are cleared and then saved together with FINISH before
            // returning to the main screen.
            onStepChanged(SetupStep.FINISH);
            state.setUpdatingV3WiFi(false);
            state.deviceId = null;
            Persist.saveSetupState(state);
            startActivity(new Intent(this, MainActivity.class));
        } else if (fragment instanceof V3PresetupFragment) {
            loadFragment(SetupChooseDeviceFragment.newInstance());
        } else if (fragment instanceof WifiTipsV3Fragment || fragment instanceof NetworkAssistFragment) {
            if (state.isUpdatingV3WiFi()) {
                loadFragment(UpdateWifiV3Instructions.newInstance());
            } else {
                loadFragment(V3PresetupFragment.newInstance());
            }
        } else if (fragment instanceof WifiListV3Fragment) {
            // Mirrors the API 29 gate in checkStateStep, so back never leads to the network assist
            // page where it cannot be shown.
            if (AppUtil.isApiQOrHigher()) {
                loadFragment(NetworkAssistFragment.newInstance());
            } else {
                loadFragment(WifiTipsV3Fragment.newInstance());
            }
        } else if (fragment instanceof WifiCredentialsV3Fragment) {
            loadFragment(WifiListV3Fragment.newInstance());
        } else if (fragment instanceof BlinkUpPrepareFragment) {
            // Three cases: from the menu the step goes back to CHOOSE_WIFI; a first-time setup
            // shows the Wi-Fi page without a step change; adding another device outside the menu
            // completes setup and opens the configure screen.
            if (state.isAddingFromMenu()) {
                onStepChanged(SetupStep.CHOOSE_WIFI);
                loadFragment(SetupWifiFragment.newInstance());
            } else if (!state.isAddingAnother()) {
                loadFragment(SetupWifiFragment.newInstance());
            } else {
                onStepChanged(SetupStep.SETUP_COMPLETE);
                startActivity(new Intent(this, ConfigureActivity.class));
            }
        } else if (fragment instanceof SetupWpsFragment) {
            loadFragment(BlinkUpPrepareFragment.newInstance());
        } else if (fragment instanceof RegistrationV3Fragment) {
            // Back is ignored during device verification.
        } else {
            // Unknown pages fall back to the default handling, which pops the entries loadFragment
            // adds.
            super.onBackPressed();
        }
    }

    /**
     * Loads a fragment by replacing the main fragment.
     * @param fragment Fragment to replace main layout with.
     */
    private void loadFragment(Fragment fragment) {
        // Each load adds one back stack entry, so the default back handling has something to pop.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Callbacks for values set by fragments; they update the internal state and persist the
     * setup state to prevent data from being lost.
     *
     * @param blackboxCode Blackbox code to store.
     */
    @Override
    public void onBlackboxCodeChanged(String blackboxCode) {
        state.blackboxCode = blackboxCode;
        Persist.saveSetupState(state);
    }

    /**
     * Changes setup steps.  Used to determine the correct page to load.
     *
     * @param step SetupStep to indicate what fragment to load.
     */
    @Override
    public void onStepChanged(SetupStep step) {
        // Only this callback checks for a null state; the others rely on onCreate having set it.
        if (state != null) {
            state.setCurrentStep(step);
            Persist.saveSetupState(state);
        }
    }

    @Override
    public void onWifiCredentialsChanged(String name, String password, String security) {
        // Each field callback writes into the shared state and saves right away, so the next read
        // of the saved state in onCreate sees the value.
        state.wifiName = name;
        state.wifiPassword = password;
        state.wifiSecurity = security;
        Persist.saveSetupState(state);
    }

    @Override
    public void onAccountInfoChanged(String first, String last, String email, String password) {
        state.firstName = first;
        state.lastName = last;
        state.email = email;
        state.password = password;
        Persist.saveSetupState(state);
    }

    @Override
    public void onSensorCodeChanged(String packCode) {
        state.sensorCode = packCode;
        Persist.saveSetupState(state);
    }

    @Override
    public void onDoorNameChanged(String doorName) {
        state.doorName = doorName;
        Persist.saveSetupState(state);
    }

    @Override
    public void onDeviceIdChanged(String deviceId) {
        state.deviceId = deviceId;
        Persist.saveSetupState(state);
    }

    @Override
    public void onDeviceVersionChanged(String version) {
        state.deviceVersion = version;
        Persist.saveSetupState(state);
    }

    @Override
    public void onDeviceVerification(Boolean bool) {
        state.setVerification(bool);
        Persist.saveSetupState(state);
    }

    @Override
    public void onDeviceRegistered(Boolean bool) {
        state.setRegistered(bool);
        Persist.saveSetupState(state);
    }

    @Override
    public void onNetlistChanged(String netlist) {
        // The netlist goes into the in-memory state and is stored through Persist.setNetlist
        // instead of saving the whole state.
        state.netlist = netlist;
        Persist.setNetlist(netlist);
    }

    /**
     * A SetupState memory object getter to retrieve setup details.
     *
     * @return SetupState object.
     */
    public SetupState getState() {
        // Returns the same instance the callbacks update, not a copy, so fragments reading it see
        // the latest values.
        return state;
    }

    /**
     * Opens the screen for configuring the device.
     */
    public void nameV3Door() {
        // Opens the configure screen without changing the current step.
        Intent intent = new Intent(this, ConfigureActivity.class);
        startActivity(intent);
    }

    /**
     * Finishes the Wi-Fi update flow and returns to the main activity.
     */
    public void finishUpdatingV3Credentials() {
        // Unlike the back path from the update instructions page, this marks FINISH but leaves the
        // update flag and device id in the state as they are.
        onStepChanged(SetupStep.FINISH);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this activity.
        return false;
    }
}
