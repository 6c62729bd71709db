/*
 * Drives the manage controllers screens in Robolectric on top of the account that ownersDoors from
 * MainScreenTest opens. The helper controllers taps row 4 of Settings and waits for the list, and
 * details then opens one of its two controllers and waits for that controller's menu. Stub servers
 * play the devices: BlinkUpCloud for a V2 controller's BlinkUp and V3Device for a V3 controller's
 * access point. Both are linked to the shared cloud stub and stopped at the end of their test.
 */
package io.belvetia.ui;

import static io.belvetia.ui.SetupTest.next;
import static io.belvetia.ui.SetupTest.step;
import static io.belvetia.ui.SetupTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.drarevel.blinkup.BlinkupController;

import io.belvetia.R;
import io.belvetia.ui.custom.HelpSensorDialog;
import io.belvetia.ui.fragments.MainFragment;
import io.belvetia.ui.fragments.install.RegistrationV3Fragment;
import io.belvetia.ui.fragments.install.UpdateWifiV3Instructions;
import io.belvetia.ui.fragments.install.WifiTipsFragment;
import io.belvetia.ui.fragments.settings.BlackboxDetailFragment;
import io.belvetia.ui.fragments.settings.blackbox.UpdateDoorFragment;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.BlinkUpCloud;
import stubs.V3Device;

/**
 * Settings → manage controllers: the owned controllers, each one's details and menu.
 */
public class ControllersTest extends MainScreenTest {

    /**
     * The fragment in R.id.container is the screen being shown, which the tests check by its
     * class.
     */
    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens manage controllers from Settings and gives the list once loaded. */
    private static ListView controllers(MainActivity activity) throws InterruptedException {
        // Row 4 of the Settings list opens manage controllers.
        SettingsTest.tapRow(SettingsTest.settings(activity), 4);
        ListView list = activity.findViewById(R.id.blackboxes_list);
        // The list has no adapter until the controllers have loaded.
        await(() -> list.getAdapter() != null);
        return list;
    }

    /** Opens the controller at this position of the list and gives its menu once loaded. */
    private static ListView details(MainActivity activity, int position) throws InterruptedException {
        ListView list = controllers(activity);
        // The stub account owns two controllers. Position 0 is the V2 one with code 2000104, and
        // position 1 is the V3 one with code 6000201.
        assertEquals(2, list.getAdapter().getCount());
        // No row view is passed, and the id is set equal to the position.
        list.performItemClick(null, position, position);
        // Runs the fragment transaction that the click posted, so the detail screen exists before
        // its menu is looked up.
        ShadowLooper.idleMainLooper();
        ListView menu = activity.findViewById(R.id.blackboxes_menu);
        await(() -> menu.getAdapter() != null);
        return menu;
    }

    @Test
    public void theOwnedControllersAndOnesDetails() throws Exception {
        MainActivity activity = ownersDoors();
        ListView menu = details(activity, 0);
        assertTrue(screen(activity) instanceof BlackboxDetailFragment);
        // The menu has four rows. The tests use row 0 for Wi-Fi update, row 1 for sensors and row
        // 3 for the door-open alert.
        assertEquals(4, menu.getAdapter().getCount());
        // The controller's name has room beside Close, and every menu row is on screen.
        assertTrue(activity.findViewById(R.id.title).getWidth() > 0);
        assertEquals(4, menu.getChildCount());
        TextView wifi = activity.findViewById(R.id.blackbox_wifi_name);
        await(() -> wifi.getText().toString().contains("HomeNet"));
        // A long press on the controller code copies it, so the clipboard must then hold
        // "2000104".
        activity.findViewById(R.id.blackbox_code).performLongClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("2000104", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aV2ControllersWifiIsUpdatedByBlinkUp() throws Exception {
        // The BlinkUp stub is told which controller code to report, and its URL is set before the
        // activity starts.
        BlinkUpCloud blinkUp = new BlinkUpCloud(0, cloud);
        blinkUp.controller = "2000104";
        System.setProperty(BlinkupController.BLINKUP_URL, blinkUp.url());
        MainActivity activity = ownersDoors();
        details(activity, 0).performItemClick(null, 0, 0);
        // next, from SetupTest, gives the activity of the given class that this one starts.
        UpdateWifiActivity update = next(activity, UpdateWifiActivity.class);
        click(update.findViewById(R.id.manual_button));
        ((EditText) update.findViewById(R.id.ssid)).setText("NewNet");
        ((EditText) update.findViewById(R.id.password)).setText("new-secret");
        click(update.findViewById(R.id.continue_button));
        // Confirms the dialog that appears after the new network's name and password are entered.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        click(update.findViewById(R.id.begin_button));

        ConnectionActivity connection = next(update, ConnectionActivity.class);
        View proceed = connection.findViewById(R.id.continue_button);
        // Each check advances the main looper by one second, so timed steps in ConnectionActivity
        // can run until Continue appears.
        await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return proceed.getVisibility() == View.VISIBLE;
        });
        click(proceed);
        next(connection, MainActivity.class);
        blinkUp.stop();
    }

    @Test
    public void aV3ControllersWifiIsUpdatedOverItsAccessPoint() throws Exception {
        V3Device controller = new V3Device(8091, "6000201", cloud);
        controller.joinMillis = 0;
        MainActivity activity = ownersDoors();
        // Menu row 0 on the V3 controller at position 1 leads to SetupActivity rather than
        // UpdateWifiActivity.
        details(activity, 1).performItemClick(null, 0, 0);
        SetupActivity setup = next(activity, SetupActivity.class);
        assertTrue(step(setup) instanceof UpdateWifiV3Instructions);
        click(view(step(setup), R.id.continue_button));
        SetupV3Test.joinAccessPoint(setup);
        ((ListView) view(step(setup), R.id.wifi_list_v3_listView)).performItemClick(null, 1, 1);
        click(view(step(setup), R.id.save_button));
        ((EditText) view(step(setup), R.id.wifi_credentials_v3_password_field)).setText("guest-pass");
        click(view(step(setup), R.id.continue_button));
        await(() -> step(setup) instanceof RegistrationV3Fragment);

        // The registration step must end with the Wi-Fi update success title, not the title for a
        // first registration.
        SetupV3Test.awaitRegistration(setup, R.string.registration_v3_wifi_update_succeed_title);
        // On this screen the button with this id leads back to MainActivity.
        click(view(step(setup), R.id.try_again_button));
        next(setup, MainActivity.class);
        controller.stop();
    }

    @Test
    public void theDoorOpenAlertDelayAndRepeatAreKept() throws Exception {
        MainActivity activity = ownersDoors();
        // Menu row 3 opens the door-open alert screen, and times row 2 is the one later checked as
        // "sixhundred".
        details(activity, 0).performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        ListView times = activity.findViewById(R.id.times_list);
        times.performItemClick(null, 2, 2);
        // sent() from the base class follows each change before the next one is made.
        sent();
        click(activity.findViewById(R.id.senable_repeat));
        sent();

        // Going back and reopening row 3 rebuilds the screen, so the switch and the checkmark
        // below reflect the saved values.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        ListView menu = activity.findViewById(R.id.blackboxes_menu);
        await(() -> menu.getAdapter() != null);
        menu.performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        assertTrue(((Switch) activity.findViewById(R.id.senable_repeat)).isChecked());
        // Passing no convertView builds a fresh row for position 2, bound from current data.
        View sixhundred = ((ListView) activity.findViewById(R.id.times_list)).getAdapter().getView(2, null, null);
        assertEquals(View.VISIBLE, sixhundred.findViewById(R.id.checkmark).getVisibility());

        // Off with repeat on saves 1 alone (the screen logs each value that it saves).
        int logged = ShadowLog.getLogsForTag("openAlert").size();
        ((ListView) activity.findViewById(R.id.times_list)).performItemClick(null, 0, 0);
        sent();
        // Exactly one "settings" message must appear: with repeat on, choosing Off saves the value
        // 1 alone.
        assertEquals(List.of("settings: 1"), ShadowLog.getLogsForTag("openAlert").stream().skip(logged)
                .map(log -> log.msg).filter(msg -> msg.startsWith("settings")).collect(Collectors.toList()));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        await(() -> menu.getAdapter() != null);
        menu.performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        View off = ((ListView) activity.findViewById(R.id.times_list)).getAdapter().getView(0, null, null);
        assertEquals(View.VISIBLE, off.findViewById(R.id.checkmark).getVisibility());
    }

    @Test
    public void aRotationOnTheDoorOpenAlertScreenGoesBackToTheDoors() throws Exception {
        MainActivity activity = ownersDoors();
        details(activity, 0).performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        // recreate() rebuilds the last opened activity as a configuration change would. The
        // rebuilt one must come up on MainFragment, not on the alert screen.
        MainActivity rotated = (MainActivity) opened.get(opened.size() - 1).recreate().get();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(rotated) instanceof MainFragment);
    }

    @Test
    public void aWirelessSensorIsPairedWithATypedCode() throws Exception {
        MainActivity activity = ownersDoors();
        details(activity, 0).performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        click(activity.findViewById(R.id.add_wireless_button));
        // After eleven seconds of main-looper time, the help dialog is among the screen's child
        // fragments.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        HelpSensorDialog help = (HelpSensorDialog) screen(activity).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HelpSensorDialog).findFirst().orElseThrow();
        // The twelve-character code is typed through the same helper the setup tests use.
        SetupTest.typeSensorCode(help, "0A0B0C0D0E0F");

        TextView title = activity.findViewById(R.id.blackbox_choose_sensor_title);
        await(() -> activity.getString(R.string.blackbox_update_success_state).equals(title.getText().toString()));
    }

    @Test
    public void aWiredSensorIsAddedAsANamedDoor() throws Exception {
        MainActivity activity = ownersDoors();
        details(activity, 0).performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        click(activity.findViewById(R.id.add_wired_button));
        ((EditText) activity.findViewById(R.id.door_name)).setText("Side");
        ((Spinner) activity.findViewById(R.id.door_position)).setSelection(3);
        click(activity.findViewById(R.id.save_button));

        // Leaving UpdateDoorFragment marks the save as done. Only then is the toast checked.
        await(() -> !(screen(activity) instanceof UpdateDoorFragment));
        assertEquals("The door was added.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherControllerIsAddedFromTheWifiTips() throws Exception {
        MainActivity activity = ownersDoors();
        // Only used to reach the controllers screen, where the add button lives. The list it
        // returns is not needed.
        controllers(activity);
        click(activity.findViewById(R.id.add_controller_button));
        SetupActivity setup = next(activity, SetupActivity.class);
        assertTrue(step(setup) instanceof WifiTipsFragment);
    }
}
