/*
 * Robolectric tests of adding a v3 controller through its own access point, against a V3Device
 * stub that serves the controller's API and shares the cloud stub. The helpers build on
 * SetupTest's screen helpers: choose v3, report the access point through the ConnectivityManager
 * shadow's network callbacks, join it and reach the list of networks the controller sees. The
 * stub's starting flag, networks list and joinMillis are changed mid-test to make the controller
 * fail, list other networks or join at once. Several tests hold the stub's lock while stopping the
 * screen, then return, so that replies arrive while the app is away.
 */
package io.belvetia.ui;

import static io.belvetia.ui.SetupTest.newUsersSetup;
import static io.belvetia.ui.SetupTest.next;
import static io.belvetia.ui.SetupTest.step;
import static io.belvetia.ui.SetupTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvinia.beacon.ui.BeaconActivity;

import io.belvetia.App;
import io.belvetia.R;
import io.belvetia.persistence.Persist;
import io.belvetia.ui.fragments.install.NetworkAssistFragment;
import io.belvetia.ui.fragments.install.RegistrationV3Fragment;
import io.belvetia.ui.fragments.install.WifiCredentialsV3Fragment;
import io.belvetia.ui.fragments.install.WifiListV3Fragment;
import io.belvetia.ui.fragments.install.WifiTipsV3Fragment;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

import stubs.V3Device;

/**
 * A new user adds a v3 controller over the controller's own access point.
 */
public class SetupV3Test extends MainScreenTest {

    /**
     * A new stub is started before each test and stopped after it.
     */
    private V3Device controller;

    /** The controller's API sits at the default address of the setting, as on its access point. */
    @Before
    public void switchOnController() throws Exception {
        // Serves on port 8091 and reports the id "6000301", which later becomes the blackbox code
        // and device id.
        controller = new V3Device(8091, "6000301", cloud);
    }

    @After
    public void switchOffController() {
        controller.stop();
    }

    /** Chooses the v3 controller, up to the search for its access point. */
    private static SetupActivity v3Chosen() throws InterruptedException {
        SetupActivity setup = newUsersSetup();
        click(view(step(setup), R.id.continue_button));
        // After v3 is chosen, continue leads to NetworkAssistFragment, the search for the access
        // point.
        click(view(step(setup), R.id.v3_layout));
        click(view(step(setup), R.id.continue_button));
        assertTrue(step(setup) instanceof NetworkAssistFragment);
        return setup;
    }

    /** Chooses the v3 controller and joins its access point, up to the networks it sees. */
    private static SetupActivity networkList() throws InterruptedException {
        SetupActivity setup = v3Chosen();
        joinAccessPoint(setup);
        return setup;
    }

    private static Set<ConnectivityManager.NetworkCallback> networkCallbacks() {
        // The network requests the app has registered with the shadow ConnectivityManager.
        return shadowOf(App.getContext().getSystemService(ConnectivityManager.class)).getNetworkCallbacks();
    }

    /** The phone tells each network request this. */
    private static void networkEvent(Consumer<ConnectivityManager.NetworkCallback> event) {
        // Delivers the event to every registered callback, then runs the work they posted.
        networkCallbacks().forEach(event);
        ShadowLooper.idleMainLooper();
    }

    /** Looks for the controller's access point and finds it. */
    private static void findAccessPoint(SetupActivity setup) {
        click(view(step(setup), R.id.continue_button));
        // Continue registers the search, and each request is then told that a network is
        // available.
        networkEvent(callback -> callback.onAvailable(ShadowNetwork.newInstance(7)));
    }

    /** Looks for the controller's access point, joins it, and waits for the networks the controller sees. */
    static void joinAccessPoint(SetupActivity setup) throws InterruptedException {
        findAccessPoint(setup);
        // A second continue asks the controller for its networks. The wait also needs the view,
        // because the fragment can be in place before its view is built.
        click(view(step(setup), R.id.continue_button));
        await(() -> step(setup) instanceof WifiListV3Fragment && step(setup).getView() != null);
    }

    /** The user leaves the app, then comes back once the networks have arrived. */
    private static void awayUntilTheNetworks(SetupActivity setup, ActivityController<?> screen) throws InterruptedException {
        // Waited for while the screen is still stopped; the view is only checked after the screen
        // starts again.
        await(() -> step(setup) instanceof WifiListV3Fragment);
        screen.restart().start().resume();
        await(() -> step(setup).getView() != null);
    }

    /** Waits, as the registration screen polls, until it shows this title. */
    static void awaitRegistration(SetupActivity setup, int title) throws InterruptedException {
        // The subtitle view is taken once, before polling, and its text is compared on each pass.
        TextView shown = (TextView) view(step(setup), R.id.subtitle);
        await(() -> {
            // Moves the clock one second per check, so the registration screen's own polling runs.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return setup.getString(title).equals(shown.getText().toString());
        });
    }

    private static ListView networks(SetupActivity setup) {
        // The list of networks on WifiListV3Fragment.
        return (ListView) view(step(setup), R.id.wifi_list_v3_listView);
    }

    /** Taps "Scan again" and waits until the list shows this many networks. */
    private static void scanAgain(SetupActivity setup, int count) throws InterruptedException {
        click(view(step(setup), R.id.scan_again_button));
        await(() -> {
            // The scan's answer is posted to the main looper, so each check runs it first.
            ShadowLooper.idleMainLooper();
            return networks(setup).getAdapter() != null && networks(setup).getAdapter().getCount() == count;
        });
    }

    /** Chooses the first network and types its password. */
    private static SetupActivity credentials() throws InterruptedException {
        SetupActivity setup = networkList();
        // The first network is chosen before save is tapped.
        networks(setup).performItemClick(null, 0, 0);
        click(view(step(setup), R.id.save_button));
        assertTrue(step(setup) instanceof WifiCredentialsV3Fragment);
        return setup;
    }

    @Test
    public void theAccessPointGivesTheControllersIdAndTheNetworksItSees() throws Exception {
        SetupActivity setup = networkList();
        assertEquals("6000301", Persist.getSetupState().blackboxCode);
        // The stub lists two networks by default.
        assertEquals(2, networks(setup).getAdapter().getCount());
    }

    @Test
    public void theNetworksThatArriveWhileTheAppIsAwayShowOnReturn() throws Exception {
        SetupActivity setup = v3Chosen();
        findAccessPoint(setup);
        ActivityController<?> screen = opened.get(opened.size() - 1);
        // Continue is tapped and the screen stopped while the stub's lock is held, so the network
        // list comes back only after the app has gone away.
        synchronized (controller) {
            click(view(step(setup), R.id.continue_button));
            screen.pause().stop();
        }
        awayUntilTheNetworks(setup, screen);
        assertEquals(2, networks(setup).getAdapter().getCount());
    }

    @Test
    public void aControllerStillStartingGivesTheButtonBackToAskAgain() throws Exception {
        // While starting is true the controller does not answer as ready.
        controller.starting = true;
        SetupActivity setup = v3Chosen();
        findAccessPoint(setup);
        View button = view(step(setup), R.id.continue_button);
        click(button);
        // A failed request shows the button again, and a second tap once the controller is ready
        // reaches the list.
        await(() -> button.getVisibility() == View.VISIBLE);
        controller.starting = false;
        click(button);
        await(() -> step(setup) instanceof WifiListV3Fragment);
    }

    @Test
    public void aNetworkListNotToBeHadGivesTheButtonBack() throws Exception {
        SetupActivity setup = v3Chosen();
        findAccessPoint(setup);
        View button = view(step(setup), R.id.continue_button);
        // Clicked directly, without the click helper.
        button.performClick();
        // The controller gives its id, then starts again before it lists the networks.
        Thread.sleep(500);
        // The controller gives its id first, then, with starting now true, fails the network list.
        controller.starting = true;
        await(() -> button.getVisibility() == View.VISIBLE);
        // The button comes back, and the step stays on the access-point search.
        assertTrue(step(setup) instanceof NetworkAssistFragment);
    }

    @Test
    public void aLostAccessPointIsLookedForAgain() throws Exception {
        SetupActivity setup = v3Chosen();
        findAccessPoint(setup);
        // After the access point is lost, continue searches again instead of going on.
        networkEvent(callback -> callback.onLost(ShadowNetwork.newInstance(7)));
        click(view(step(setup), R.id.continue_button));
        assertEquals(setup.getString(R.string.searching_beam),
                ((TextView) view(step(setup), R.id.status_message)).getText().toString());
    }

    @Test
    public void leavingTheSearchEndsIt() throws Exception {
        SetupActivity setup = v3Chosen();
        click(view(step(setup), R.id.continue_button));
        setup.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Leaving the search unregisters every network request.
        assertTrue(networkCallbacks().isEmpty());
    }

    @Test
    public void theAccessPointLostAfterTheSetupIsLeftIsIgnored() throws Exception {
        networkList();
        // The setup screen is taken out of opened and destroyed before the loss is reported.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        // The test passes as long as reporting the loss to any callbacks still registered throws
        // nothing.
        networkEvent(callback -> callback.onLost(ShadowNetwork.newInstance(7)));
    }

    @Test
    public void scanningAgainShowsTheNetworksTheControllerSeesNow() throws Exception {
        SetupActivity setup = networkList();
        // The stub's entry "1Workshop" becomes the third network. Picking it gives security "1"
        // and the name "Workshop", so the leading character is read as the security type.
        controller.networks.add("1Workshop");
        scanAgain(setup, 3);
        networks(setup).performItemClick(null, 2, 2);
        assertEquals("Workshop", setup.getState().wifiName);
        assertEquals("1", setup.getState().wifiSecurity);
    }

    @Test
    public void aScanThatTheControllerCannotAnswerKeepsTheListAndSaysSo() throws Exception {
        SetupActivity setup = networkList();
        // The scan is sent while the controller is starting, so it cannot be answered; a dialog
        // shows and the two networks already listed stay.
        controller.starting = true;
        click(view(step(setup), R.id.scan_again_button));
        sent();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, networks(setup).getAdapter().getCount());
    }

    @Test
    public void aScanThatFindsNetworksAfterNoneShowsTheListToContinue() throws Exception {
        // With no networks, the first list is empty; a later scan that finds one shows the list,
        // the continue button and the select title.
        controller.networks.clear();
        SetupActivity setup = networkList();
        controller.networks.add("1Workshop");
        scanAgain(setup, 1);
        TextView save = (TextView) view(step(setup), R.id.save_button);
        assertEquals(View.VISIBLE, networks(setup).getVisibility());
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals(setup.getString(R.string.wifi_list_v3_continue_button), save.getText().toString());
        assertEquals(setup.getString(R.string.setup_connection_select_wifi),
                ((TextView) view(step(setup), R.id.wifi_list_v3_title)).getText().toString());
    }

    @Test
    public void theCredentialsGoToTheControllerOnceAPasswordIsTyped() throws Exception {
        SetupActivity setup = credentials();
        // Continue with no password typed stays on the credentials step.
        click(view(step(setup), R.id.continue_button));
        assertTrue(step(setup) instanceof WifiCredentialsV3Fragment);

        ((EditText) view(step(setup), R.id.wifi_credentials_v3_password_field)).setText("wifi-secret");
        click(view(step(setup), R.id.continue_button));
        await(() -> step(setup) instanceof RegistrationV3Fragment);
        // The typed password is kept in the setup state once registration begins.
        assertEquals("wifi-secret", setup.getState().wifiPassword);
    }

    @Test
    public void theControllerOnLineIsRegisteredUpdatedAndItsDoorShows() throws Exception {
        // The screen's clock runs ahead of the controller's: it joins at once.
        controller.joinMillis = 0;
        SetupActivity setup = credentials();
        ((EditText) view(step(setup), R.id.wifi_credentials_v3_password_field)).setText("wifi-secret");
        click(view(step(setup), R.id.continue_button));
        await(() -> step(setup) instanceof RegistrationV3Fragment);
        // Registration succeeds, and the controller's id becomes the device id.
        awaitRegistration(setup, R.string.registration_v3_registration_succeeded_title);
        assertEquals("6000301", Persist.getSetupState().deviceId);

        // try_again_button leads on to ConfigureActivity after a successful registration.
        click(view(step(setup), R.id.try_again_button));
        ConfigureActivity configure = next(setup, ConfigureActivity.class);
        // The door is named through SetupTest's helper, and the main screen's page shows that
        // name.
        assertEquals("Barn door", page(SetupTest.nameTheDoorAndFinish(configure, "Barn door")).getDoor().getName());
    }

    @Test
    public void helpOpensFromTheTipsWhenNoNetworkIsFound() throws Exception {
        controller.networks.clear();
        SetupActivity setup = networkList();
        // With no networks, try_again_button goes to the v3 Wi-Fi tips, where the help button
        // starts BeaconActivity.
        click(view(step(setup), R.id.try_again_button));
        assertTrue(step(setup) instanceof WifiTipsV3Fragment);
        click(view(step(setup), R.id.image_button_help));
        assertEquals(BeaconActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTipsOfferHelpAfterFiveMinutesWithoutTheController() throws Exception {
        controller.networks.clear();
        SetupActivity setup = networkList();
        click(view(step(setup), R.id.try_again_button));
        // The controller is stopped, so it never answers, and the clock moves on 300 seconds
        // before the help text is checked.
        controller.stop();
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        assertTrue(view(step(setup), R.id.need_help_text).isShown());
    }

    @Test
    public void theTipsAskAgainWhileTheControllerIsStarting() throws Exception {
        controller.networks.clear();
        SetupActivity setup = networkList();
        controller.starting = true;
        click(view(step(setup), R.id.try_again_button));
        // Three seconds let the tips ask the controller once; while it is starting, the step stays
        // on the tips.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        sent();
        assertTrue(step(setup) instanceof WifiTipsV3Fragment);
        controller.starting = false;
        controller.networks.add("1Workshop");
        // Once the controller is ready with a network, the tips move on to the list, one second at
        // a time.
        await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return step(setup) instanceof WifiListV3Fragment;
        });
        assertEquals(1, networks(setup).getAdapter().getCount());
    }

    @Test
    public void theTipsGoOnToTheNetworksThatArriveWhileTheAppIsAway() throws Exception {
        controller.networks.clear();
        SetupActivity setup = networkList();
        click(view(step(setup), R.id.try_again_button));
        controller.networks.add("1Workshop");
        ActivityController<?> screen = opened.get(opened.size() - 1);
        synchronized (controller) {
            // The tips ask the controller again after three seconds.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // The stop happens while the stub's lock is held, so the reply to the tips' question
            // is handled only after the screen has stopped.
            screen.pause().stop();
        }
        awayUntilTheNetworks(setup, screen);
        // After the return, the list shows the one network that arrived while the app was away.
        assertEquals(1, networks(setup).getAdapter().getCount());
    }
}
