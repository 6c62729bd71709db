/*
 * Robolectric tests of a new user's setup: creating an account, adding a v2 controller by BlinkUp
 * against the BlinkUpCloud stub, and adding its first door. Each test starts the BlinkUp stub and
 * points the BlinkUp library's URL property at it, then stops the stub afterwards. start() and
 * next() follow the chain of activities: each screen's started intent is checked for its class and
 * then started itself. Every controller goes into opened, so that tests can pause, restart or
 * recreate the newest screen. step() and view() read the SetupActivity's current fragment and its
 * views.
 */
package io.belvetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drarevel.blinkup.BlinkupController;

import io.belvetia.App;
import io.belvetia.R;
import io.belvetia.persistence.Persist;
import io.belvetia.ui.custom.HelpSensorDialog;
import io.belvetia.ui.fragments.install.BlinkUpPrepareFragment;
import io.belvetia.ui.fragments.install.SetupWifiFragment;
import io.belvetia.ui.fragments.install.SetupWpsFragment;
import io.belvetia.ui.fragments.install.WifiTipsFragment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.BlinkUpCloud;

/**
 * A new user's path: an account, a v2 controller added by BlinkUp, and its doors.
 */
public class SetupTest extends MainScreenTest {

    /**
     * Fresh for each test; tests change its controller and token lifetime before running BlinkUp.
     */
    private BlinkUpCloud blinkUp;

    @Before
    public void startBlinkUp() throws Exception {
        // The stub shares the base class's cloud stub.
        blinkUp = new BlinkUpCloud(0, cloud);
        // The controller id the stub reports; later tests expect it to come back as both the
        // blackbox code and the device id.
        blinkUp.controller = "30000c2a69112233";
        // The system property named by BlinkupController.BLINKUP_URL is set to the stub's URL
        // before any setup screen opens.
        System.setProperty(BlinkupController.BLINKUP_URL, blinkUp.url());
    }

    @After
    public void stopBlinkUp() {
        // Stops the stub; the system property is left as it was set.
        blinkUp.stop();
    }

    static <T extends AppCompatActivity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Added so that tests can take the newest entry of opened to pause, restart or recreate
        // it.
        opened.add(controller);
        return controller.get();
    }

    /** The screen that this one started. */
    static <T extends AppCompatActivity> T next(Activity from, Class<T> screen) throws InterruptedException {
        // Peek leaves the intent in place; the get below then takes it off the shadow's queue, so
        // each started screen is taken only once.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the started screen is of the expected class. The same intent is then used
        // to start it, so its extras are carried over.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    static Fragment step(SetupActivity setup) {
        // The setup step currently shown in SetupActivity's fragment container.
        return setup.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static View view(Fragment page, int id) {
        // Throws a NullPointerException if the fragment has no view yet.
        return page.getView().findViewById(id);
    }

    /** Signs in as the account with no controller: setup opens on its Wi-Fi tips. */
    static SetupActivity newUsersSetup() throws InterruptedException {
        // This account has no controller, so SetupActivity opens on its Wi-Fi tips.
        Intent setup = signIn("new@example.com");
        SetupActivity activity = start(SetupActivity.class, setup);
        await(() -> step(activity) instanceof WifiTipsFragment);
        return activity;
    }

    /** Chooses the v2 controller and the network that the phone's scan finds on 2.4 GHz. */
    private static SetupActivity preparedBlinkUp() throws InterruptedException {
        SetupActivity setup = newUsersSetup();
        click(view(step(setup), R.id.continue_button));
        // Choosing the v2 controller leads to the Wi-Fi step at once, with no wait.
        click(view(step(setup), R.id.v2_layout));
        assertTrue(step(setup) instanceof SetupWifiFragment);

        // Location is granted first, as the network scan needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = App.getContext().getSystemService(WifiManager.class);
        // One network on 5180 MHz and one on 2437 MHz; only the 2.4 GHz one should be offered.
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet5", 5180), network("HomeNet", 2437)));
        click(view(step(setup), R.id.continue_button));
        // Accepts the dialog that continue opens before the scan.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The scan-results broadcast is sent by hand, and idling lets the receiver build the
        // network dialog.
        App.getContext().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        AlertDialog networks = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only one entry shows, so the 5 GHz network was filtered out; tapping it picks HomeNet.
        assertEquals(1, networks.getListView().getAdapter().getCount());
        networks.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        ((EditText) view(step(setup), R.id.password)).setText("wifi-secret");
        click(view(step(setup), R.id.continue_button));
        assertTrue(step(setup) instanceof BlinkUpPrepareFragment);
        return setup;
    }

    private static ScanResult network(String ssid, int frequency) {
        // A WPA2-PSK network with the given SSID and frequency.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.frequency = frequency;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }

    /** Waits out the BlinkUp and registration on the connection screen. */
    private static ConnectionActivity connected(ConnectionActivity connection) throws InterruptedException {
        View proceed = connection.findViewById(R.id.continue_button);
        await(() -> {
            // Each check moves the main looper's clock on one second, so timed steps on the
            // connection screen run while waiting.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return proceed.getVisibility() == View.VISIBLE;
        });
        return connection;
    }

    /** Names the new door, finishes the set-up and opens the main screen once it shows the door. */
    static MainActivity nameTheDoorAndFinish(ConfigureActivity configure, String name) throws InterruptedException {
        ((EditText) configure.findViewById(R.id.door_name)).setText(name);
        click(configure.findViewById(R.id.save_button));
        // The finish view may not exist until saving is done, so it is checked for null before
        // isShown().
        await(() -> configure.findViewById(R.id.setup_complete_finish) != null
                && configure.findViewById(R.id.setup_complete_finish).isShown());
        click(configure.findViewById(R.id.setup_complete_finish));
        // Finishing starts the walkthrough; that step is only checked, and the main screen is
        // opened separately.
        next(configure, WalkthroughActivity.class);

        MainActivity main = open(new Intent(App.getContext(), MainActivity.class));
        // The main screen is ready once its pager holds the single new door.
        await(() -> pager(main).getAdapter() != null && pager(main).getAdapter().getCount() == 1);
        return main;
    }

    /** Opens the new account form from the login screen. */
    private static SetupActivity accountForm() throws InterruptedException {
        // The walkthrough is marked as shown before the login screen is built.
        Persist.walkthroughShown(true);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        opened.add(login);
        click(login.get().findViewById(R.id.setup_button));
        // The setup button of the login screen starts SetupActivity, which shows the account form.
        return next(login.get(), SetupActivity.class);
    }

    private static void typeAccount(SetupActivity setup, String email) {
        ((EditText) setup.findViewById(R.id.first_name)).setText("Nina");
        ((EditText) setup.findViewById(R.id.last_name)).setText("Newcomer");
        ((EditText) setup.findViewById(R.id.email)).setText(email);
        ((EditText) setup.findViewById(R.id.password)).setText("garage789");
    }

    @Test
    public void anAccountIsCreatedOnceItsFieldsAreRightAndLogsIn() throws Exception {
        SetupActivity setup = accountForm();
        TextView error = setup.findViewById(R.id.error_message);
        View create = setup.findViewById(R.id.create_button);

        click(create);
        // An empty form is refused before any request; the first name is checked first.
        assertEquals("First name is required.", error.getText().toString());
        typeAccount(setup, "owner@example.com");
        click(create);
        // An email that is already taken is refused by the cloud stub, so its message is awaited.
        await(() -> error.getText().toString().equals("An account with that email address already exists."));

        ((EditText) setup.findViewById(R.id.email)).setText("nina@example.com");
        click(create);
        await(() -> step(setup) instanceof WifiTipsFragment);
        // A successful account stores its email and a token and moves on to the Wi-Fi tips.
        assertEquals("nina@example.com", Persist.getEmail());
        assertNotNull(Persist.getToken());
    }

    @Test
    public void anAccountCreatedWhileTheAppIsAwayGoesOnToTheTipsOnReturn() throws Exception {
        SetupActivity setup = accountForm();
        typeAccount(setup, "nina@example.com");
        ActivityController<?> screen = opened.get(opened.size() - 1);
        // Holds the cloud stub's lock while tapping create and stopping the screen, so the account
        // is made while the app is away.
        synchronized (cloud) {
            click(setup.findViewById(R.id.create_button));
            screen.pause().stop();
        }
        // The token is stored while the screen is stopped; the move to the tips is only checked
        // after the return.
        await(() -> Persist.getToken() != null);
        screen.restart().start().resume();
        await(() -> step(setup) instanceof WifiTipsFragment);
    }

    @Test
    public void theV2ControllerTakesTheNetworkChosenFromTheScan() throws Exception {
        SetupActivity setup = preparedBlinkUp();
        // The chosen network and typed password are kept in the setup state for BlinkUp.
        assertEquals("HomeNet", setup.getState().wifiName);
        assertEquals("wifi-secret", setup.getState().wifiPassword);
    }

    @Test
    public void blinkUpRegistersTheControllerThatClaimsTheToken() throws Exception {
        SetupActivity setup = preparedBlinkUp();
        click(view(step(setup), R.id.begin_button));
        ConnectionActivity connection = connected(next(setup, ConnectionActivity.class));
        // The id the stub reports for the controller becomes both the blackbox code and the device
        // id.
        assertEquals("30000c2a69112233", Persist.getSetupState().blackboxCode);
        assertEquals("30000c2a69112233", Persist.getSetupState().deviceId);

        click(connection.findViewById(R.id.continue_button));
        next(connection, ConfigureActivity.class);
    }

    @Test
    public void aTokenThatNoControllerClaimsEndsInTheFailureScreen() throws Exception {
        // No controller claims the token, and the token lasts only 1000 ms.
        blinkUp.controller = null;
        blinkUp.tokenLifetimeMillis = 1000;
        SetupActivity setup = preparedBlinkUp();
        click(view(step(setup), R.id.begin_button));
        ConnectionActivity connection = next(setup, ConnectionActivity.class);
        View startOver = connection.findViewById(R.id.start_over_button);
        await(() -> {
            // The clock moves on a second at a time until the start-over button shows, then the
            // failure title is checked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return startOver.getVisibility() == View.VISIBLE;
        });
        assertEquals(connection.getString(R.string.setup_connection_connect_box_fail_title),
                ((TextView) connection.findViewById(R.id.status_title)).getText().toString());
    }

    @Test
    public void wpsStandsInForThePassword() throws Exception {
        SetupActivity setup = preparedBlinkUp();
        click(view(step(setup), R.id.wps_button));
        assertTrue(step(setup) instanceof SetupWpsFragment);
        ((EditText) view(step(setup), R.id.pin_code)).setText("12345670");
        click(view(step(setup), R.id.begin_button));
        connected(next(setup, ConnectionActivity.class));
    }

    /** A v2 controller set up through BlinkUp, on the screen that adds its doors. */
    private static ConfigureActivity configuringAfterBlinkUp() throws Exception {
        SetupActivity setup = preparedBlinkUp();
        click(view(step(setup), R.id.begin_button));
        ConnectionActivity connection = connected(next(setup, ConnectionActivity.class));
        click(connection.findViewById(R.id.continue_button));
        return next(connection, ConfigureActivity.class);
    }

    @Test
    public void aDoorWithATypedSensorCodeIsAddedAndShowsOnTheMainScreen() throws Exception {
        ConfigureActivity configure = configuringAfterBlinkUp();

        // Adding a wireless sensor asks for the camera.
        click(configure.findViewById(R.id.add_wireless_button));
        // The camera's permission request is closed without an answer.
        configure.onRequestPermissionsResult(shadowOf(configure).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        // The sensor help dialog is found by its "DIALOG" tag in the child fragments of the
        // fragment held in R.id.fragment.
        HelpSensorDialog help = (HelpSensorDialog) configure.getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getChildFragmentManager().findFragmentByTag("DIALOG");
        typeSensorCode(help, "A1B2C3D4E5F7");

        MainActivity main = nameTheDoorAndFinish(configure, "Garage");
        // The typed sensor code gives a door whose name shows on the main screen.
        assertEquals("Garage", ((TextView) main.findViewById(R.id.door_name)).getText().toString());
    }

    @Test
    public void theSensorDialogRebuiltByARotationStillCloses() throws Exception {
        ConfigureActivity configure = configuringAfterBlinkUp();
        // Camera is granted here, unlike the test above, so no permission answer is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(configure.findViewById(R.id.add_wireless_button));
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);

        // recreate() builds a new activity instance, and the dialog is looked up again in it.
        ConfigureActivity rotated = (ConfigureActivity) opened.get(opened.size() - 1).recreate().get();
        HelpSensorDialog help = (HelpSensorDialog) rotated.getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getChildFragmentManager().findFragmentByTag("DIALOG");
        click(help.getView().findViewById(R.id.buttonTryAgain_UpdateSensorDialog));
        // The dialog's try-again button removes the rebuilt dialog as well.
        assertFalse(help.isAdded());
    }

    /** Taps the sensor dialog's "Enter code", types the code and taps OK, as a user does: each button on screen. */
    static void typeSensorCode(HelpSensorDialog help, String code) {
        // Each button is checked with isShown(), which also needs every ancestor visible, so a
        // hidden button fails the test instead of being clicked.
        View enterCode = help.getView().findViewById(R.id.buttonOk_UpdateSensorDialog);
        assertTrue(enterCode.isShown());
        click(enterCode);
        ((EditText) help.getView().findViewById(R.id.editTextSensorCode_UpdateSensorDialog)).setText(code);
        View ok = help.getView().findViewById(R.id.buttonEnterCode_UpdateSensorDialog);
        assertTrue(ok.isShown());
        click(ok);
    }
}
