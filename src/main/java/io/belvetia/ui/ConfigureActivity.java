/*
 * Hosts the configure flow and keeps a SetupState that is loaded from Persist when the activity is
 * created. Each listener callback copies its arguments into that state and writes the whole state
 * back with Persist.saveSetupState, so the stored copy follows every change. Most callbacks assume
 * onCreate has already set state; only onStepChanged and addAnotherController reload it when it is
 * null. Back navigation branches on the saved current step. addAnotherController restarts setup in
 * SetupActivity at CHOOSE_DEVICE, and finishV3Setup moves on to MainActivity.
 */
package io.belvetia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import io.belvetia.R;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.persistence.Persist;
import io.belvetia.ui.fragments.install.SetupDoorsFragment;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ConfigureActivity extends AppCompatActivity implements SetupStateChangeListener {

    private static final String TAG = "SetupActivity";
    private SetupState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loaded state is written to, not replaced, by every later callback, so this must run
        // before any of them.
        state = Persist.getSetupState();
        setContentView(R.layout.activity_configure);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with ViewPump so that views inflated in this activity pass
        // through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    public void onNetlistChanged(String wifiLuid) {
    }

    @Override
    public void onAccountInfoChanged(String firstName, String lastName,
                                     String email, String password) {

        // All four account fields are replaced together and then saved in a single write.
        state.firstName = firstName;
        state.lastName = lastName;
        state.email = email;
        state.password = password;

        Persist.saveSetupState(state);
    }

    @Override
    public void onDeviceIdChanged(String deviceId) {

        // Writes the same blackboxCode field as onBlackboxCodeChanged, so whichever of the two
        // runs last sets the stored value.
        state.blackboxCode = deviceId;

        Persist.saveSetupState(state);
    }

    @Override
    public void onDeviceVerification(Boolean isFirstTime){
    }

    @Override
    public void onDeviceVersionChanged(String deviceVersion){
        state.deviceVersion = deviceVersion;
        Persist.saveSetupState(state);
    }

    @Override
    public void onDeviceRegistered(Boolean isFirstTimeDevice) {
    }

    @Override
    public void onBackPressed() {
        // The cast runs on every back press, so the fragment in R.id.fragment must be a
        // SetupDoorsFragment or null. The NAME_DOOR branch also needs it to be non-null.
        SetupDoorsFragment f = (SetupDoorsFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment);

        // super.onBackPressed is never called, so back never closes this activity by the default
        // route. Only the steps handled below react at all.
        switch (state.getCurrentStep()) {
            case SCAN_SENSOR:
                // The step is saved as REGISTER before ConnectionActivity starts, so the stored
                // state already points back one step. This activity is not finished.
                onStepChanged(SetupStep.REGISTER);
                Intent intent = new Intent(this, ConnectionActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case NAME_DOOR:
                // For V3 devices, back is ignored at this step. Otherwise it returns the fragment
                // to its add-door view.
                if (state.isDeviceV3()) {
                    return;
                }

                f.showAddDoorView();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this activity.
        return false;
    }

    @Override
    public void onWifiCredentialsChanged(String netlist_blackbox_id,
                                         String wifiPasswordInput, String wifi_security_type) {

        state.wifiName = netlist_blackbox_id;
        state.wifiPassword = wifiPasswordInput;
        state.wifiSecurity = wifi_security_type;

        Persist.saveSetupState(state);
    }

    @Override
    public void onSensorCodeChanged(String sensorCode) {

        state.sensorCode = sensorCode;

        Persist.saveSetupState(state);
    }

    @Override
    public void onDoorNameChanged(String doorName) {

        state.doorName = doorName;

        Persist.saveSetupState(state);
    }

    @Override
    public void onBlackboxCodeChanged(String blackboxCode) {

        state.blackboxCode = blackboxCode;

        Persist.saveSetupState(state);
    }

    @Override
    public void onStepChanged(SetupStep step) {
        // Reloads the state from Persist when it is null, so a step change still lands in a saved
        // state.
        if (state == null) {
            state = Persist.getSetupState();
        }

        state.setCurrentStep(step);
        Persist.saveSetupState(state);
    }

    public SetupState getState() {
        return state;
    }

    public void addAnotherController() {
        if (state == null) {
            state = Persist.getSetupState();
        }

        // Marks the flow as adding another controller and rewinds it to CHOOSE_DEVICE. Both
        // changes are saved before SetupActivity starts.
        state.setAddingAnother(true);
        state.setCurrentStep(SetupStep.CHOOSE_DEVICE);

        Persist.saveSetupState(state);

        startActivity(new Intent(this, SetupActivity.class));
    }

    /**
     * Unlike addAnotherController, this leaves the setup state untouched and calls finish, so this
     * activity is dropped after MainActivity opens.
     */
    public void finishV3Setup() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
