/*
 * Robolectric tests that drive the settings screen and the PIN lock as a user would, on top of the
 * shared main-screen test base. The static helpers open settings from the Menu button, tap rows,
 * type PINs box by box and read dialogs. saved() and GarageioAPI calls then check what the cloud
 * stub kept, and Persist checks what was stored on the device. Several tests open a fresh
 * MainActivity with the same sign-in intent, so that a resume meets state an earlier activity left
 * behind. A saved PIN or lock flag therefore carries into the next open() within a test.
 */
package io.belvetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.melvinia.beacon.ui.BeaconActivity;

import io.belvetia.R;
import io.belvetia.models.SettingItem;
import io.belvetia.models.Settings;
import io.belvetia.persistence.Persist;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.SettingsResponse;
import io.belvetia.ui.fragments.MainFragment;
import io.belvetia.ui.fragments.SettingsFragment;
import io.belvetia.ui.fragments.pin.PinEntryFragment;
import io.belvetia.ui.fragments.pin.PinResetFragment;
import io.belvetia.ui.fragments.pin.PinSavedFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of the app's settings, opened with the main screen's Menu button, and of the locks that
 * MainActivity shows as it resumes.
 */
public class SettingsTest extends MainScreenTest {

    /** Taps Menu on the main screen and gives the settings list. */
    static ListView settings(MainActivity activity) throws InterruptedException {
        // Menu answers once the doors and the settings have loaded and the app knows it is on line.
        await(() -> Settings.cached(activity) != null && pager(activity) != null && pager(activity).getAdapter() != null
                && pager(activity).getAdapter().getCount() > 0 && activity.findViewById(R.id.menu_button).isEnabled());
        // The tap only counts once the wait above holds; before that the button is disabled and
        // the click would not reach settings.
        click(activity.findViewById(R.id.menu_button));
        // Settings replaces whatever fragment the container held, so the wait is on the
        // container's current fragment and not on any list view.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        // Looked up only after the wait, since the list exists only inside SettingsFragment's
        // view.
        return activity.findViewById(R.id.settings_list);
    }

    /** Taps the settings row at this position. */
    static void tapRow(ListView list, int position) {
        // Builds a fresh row view from the adapter, with no view to recycle, and clicks it. This
        // works even when the row is off screen or the ListView has not been laid out.
        View row = list.getAdapter().getView(position, null, list);
        click(row);
    }

    /** The position of the row with this title. */
    static int row(ListView list, String title) {
        // Scans rows in adapter order and returns the first whose SettingItem title matches
        // exactly. If no title matches, it fails the test with the title that was asked for.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((SettingItem) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The container's screen now. */
    static Fragment screen(MainActivity activity) {
        // Gives whatever fragment currently fills R.id.container; callers check its type to learn
        // which screen is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the first box of the PIN screen and types the four digits; each moves on to the next box. */
    static void enterPin(MainActivity activity, String pin) {
        // Finds the box under the current screen's view, so it fails if the container's fragment
        // has no view yet.
        View first = screen(activity).getView().findViewById(R.id.digit1);
        first.requestFocus();
        // The shadow is told of the focus as well, because each digit below goes to whatever
        // getCurrentFocus() returns.
        shadowOf(activity).setCurrentFocus(first);
        // Each character goes into the box that has focus at that moment. The PIN screen must move
        // focus on after every digit, or all four land in the first box. For "1234", digit1 gets
        // "1", then the next focused box gets "2", and so on.
        for (char digit : pin.toCharArray()) {
            ((EditText) activity.getCurrentFocus()).setText(String.valueOf(digit));
        }
        // Runs the work the PIN screen posted after the last digit, such as checking the PIN or
        // moving to the next screen, before the caller looks at the result.
        ShadowLooper.idleMainLooper();
    }

    /** Sets a new PIN: typed twice, saved, and done on the saved screen. */
    static void setPin(MainActivity activity, String pin) throws InterruptedException {
        // The first entry is the new PIN and the second its confirmation; the save button is
        // tapped only after both.
        enterPin(activity, pin);
        enterPin(activity, pin);
        click(screen(activity).getView().findViewById(R.id.save_button));
        // Saving goes through the cloud, so the saved screen is awaited rather than expected at
        // once.
        await(() -> screen(activity) instanceof PinSavedFragment);
        click(screen(activity).getView().findViewById(R.id.done_button));
    }

    /** The account's settings as the cloud keeps them. */
    static SettingsResponse saved() throws Exception {
        // The pause gives a save the app has just sent time to reach the cloud stub before the
        // settings are read back.
        Thread.sleep(300);
        // Synchronous call to the cloud stub; returns null if the response carries no body.
        return GarageioAPI.refreshSettings().execute().body();
    }

    static AlertDialog dialog() {
        // Runs posted work first, so that a dialog the last tap asked for is already shown.
        ShadowLooper.idleMainLooper();
        // Throws ClassCastException if the newest dialog is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        // Reads the standard message view of the dialog; a dialog without a message view yields a
        // NullPointerException here.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theDoorOpenAlertAndItsToneAreSaved() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Records each data source the media player is asked to play. It reports a 1000 ms
        // duration and no preparation delay, so playback starts at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        MainActivity activity = ownersDoors();
        ListView list = settings(activity);
        // Rows are taken by position, so these tests hold only while the settings list keeps its
        // order; here row 1 switches the door-open alert off.
        tapRow(list, 1);
        assertFalse(saved().alertEnabled());

        tapRow(list, 2);
        ListView tones = screen(activity).getView().findViewById(R.id.tone_list);
        tones.performItemClick(null, 0, 0);
        // Picking a tone also plays it once, and the choice reaches the cloud as "door_open".
        assertEquals(1, played.size());
        assertEquals("door_open", saved().alertTone());
    }

    @Test
    public void theChosenDoorInteractionIsTheOneTheDoorsAnswerTo() throws Exception {
        // The cloud stub's door travel time is set to a minute before the doors load.
        cloud.doorTravelMillis = 60_000;
        MainActivity activity = ownersDoors();
        tapRow(settings(activity), 6);
        ListView interactions = screen(activity).getView().findViewById(R.id.interaction_list);
        // Picks the second interaction, then closes the picker and goes back until the main
        // screen's door widget has been laid out with a width.
        interactions.performItemClick(null, 1, 1);
        click(screen(activity).getView().findViewById(R.id.close_button));
        activity.onBackPressed();
        await(() -> screen(activity) instanceof MainFragment && widget(activity) != null && widget(activity).getWidth() > 0);

        press(activity, 0);
        await(() -> widget(activity).isOpen());
    }

    @Test
    public void aTimeZoneIsFoundBySearchAndSaved() throws Exception {
        MainActivity activity = ownersDoors();
        tapRow(settings(activity), 9);
        View page = screen(activity).getView();
        ((EditText) page.findViewById(R.id.search)).setText("chicago");
        ListView zones = page.findViewById(R.id.timezone_list);
        await(() -> zones.getAdapter().getCount() == 1);
        zones.performItemClick(null, 0, 0);
        assertEquals("America/Chicago", saved().timezone());
    }

    @Test
    public void changingThePasswordRefusesWhatTheCodeRefuses() throws Exception {
        MainActivity activity = ownersDoors();
        tapRow(settings(activity), 10);
        View page = screen(activity).getView();
        View change = page.findViewById(R.id.change_button);
        click(change);
        // Empty fields are refused first, with the "fill in all fields" message.
        assertEquals(activity.getString(R.string.change_password_fields), message(dialog()));

        ((EditText) page.findViewById(R.id.old_password)).setText("wrong");
        ((EditText) page.findViewById(R.id.new_password)).setText("garage456");
        ((EditText) page.findViewById(R.id.confirm_password)).setText("garage457");
        click(change);
        // A new password and confirmation that differ are refused with the no-match message; the
        // wrong old password does not matter yet.
        assertEquals(activity.getString(R.string.change_password_no_match_message), message(dialog()));

        ((EditText) page.findViewById(R.id.confirm_password)).setText("garage456");
        click(change);
        // Awaited, since this message comes back from the cloud stub and is shown as it came.
        await(() -> "The current password is incorrect.".equals(message(dialog())));

        ((EditText) page.findViewById(R.id.old_password)).setText("garage123");
        click(change);
        // With the right old password the change goes through, and the positive button of the
        // success dialog leads back to settings.
        await(() -> activity.getString(R.string.change_password_updated_message).equals(message(dialog())));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(screen(activity) instanceof SettingsFragment);
        // Logging in with the new password proves the cloud stub now holds it.
        assertTrue(GarageioAPI.login("owner@example.com", "garage456").execute().body().succeeded());
    }

    @Test
    public void iftttOpensInACustomTabAndAlexaAfterAPin() throws Exception {
        MainActivity activity = ownersDoors();
        tapRow(settings(activity), 8);
        click(screen(activity).getView().findViewById(R.id.ifttt));
        // The ifttt button starts an activity whose data is the embed link.
        assertEquals("https://ifttt.com/beam/embed", shadowOf(activity).getNextStartedActivity().getDataString());

        click(screen(activity).getView().findViewById(R.id.alexa));
        // The alexa path goes on only after a continue step and a newly set PIN, and then starts
        // the store link.
        click(screen(activity).getView().findViewById(R.id.continue_button));
        setPin(activity, "2468");
        assertEquals("market://details?id=com.amazon.dee.app", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void replayingTheWalkthrough() throws Exception {
        MainActivity activity = ownersDoors();
        ListView list = settings(activity);
        // Found by title rather than position, so the row can move without breaking this test.
        tapRow(list, row(list, activity.getString(R.string.settings_help_walkthrough)));
        assertEquals(WalkthroughActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Starting the walkthrough also finishes the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPinLocksTheAppUntilItIsEntered() throws Exception {
        // The same intent is reused below, so every open() signs in as the same owner.
        Intent main = signIn("owner@example.com");
        MainActivity activity = open(main);
        ListView list = settings(activity);
        // Row 13 sets the PIN and row 14 switches the lock on or off.
        tapRow(list, 13);
        setPin(activity, "1234");
        assertEquals("1234", saved().pinCode());
        await(() -> screen(activity) instanceof SettingsFragment);
        // Looked up again, because returning to settings rebuilds its view and the earlier list
        // belongs to the old one.
        list = activity.findViewById(R.id.settings_list);
        tapRow(list, 14);
        assertTrue(Persist.pinCodeLockEnabled());

        // A second activity opened with the same intent resumes into the lock, because the lock
        // flag is stored on the device.
        MainActivity locked = open(main);
        assertTrue(screen(locked) instanceof PinEntryFragment);
        enterPin(locked, "1234");
        await(() -> screen(locked) instanceof MainFragment);

        // Switching the lock off again lets the next open go straight to the main screen.
        tapRow(settings(locked), 14);
        assertFalse(Persist.pinCodeLockEnabled());
        assertTrue(screen(open(main)) instanceof MainFragment);
    }

    @Test
    public void threeWrongPinsAskForThePasswordAndANewPin() throws Exception {
        MainActivity first = ownersDoors();
        await(() -> Settings.cached(first) != null);
        Settings settings = Settings.cached(first);
        // The PIN and lock flag are changed on the cached settings and saved through Settings,
        // then confirmed on the cloud before a locked activity is opened.
        settings.pin_code = "1234";
        settings.pin_code_lock_enabled = true;
        Settings.save(first, settings);
        assertEquals("1234", saved().pinCode());
        MainActivity locked = open(signIn("owner@example.com"));
        // The third wrong PIN leads to PinResetFragment, which asks for the account password.
        for (int i = 0; i < 3; i++) {
            enterPin(locked, "0000");
        }
        assertTrue(screen(locked) instanceof PinResetFragment);

        ((EditText) screen(locked).getView().findViewById(R.id.password)).setText("garage123");
        click(screen(locked).getView().findViewById(R.id.login_button));
        // An accepted password leads back to PIN entry, where the new PIN is set twice and saved.
        await(() -> screen(locked) instanceof PinEntryFragment);
        setPin(locked, "5678");
        await(() -> screen(locked) instanceof MainFragment);
        assertEquals("5678", Persist.getPin());
    }

    /** The main screen of an owner with the PIN lock on. */
    static MainActivity pinLocked() throws InterruptedException {
        // The PIN and lock flag are written straight to Persist before the activity opens, so it
        // locks on its first resume without passing through settings.
        Intent main = signIn("owner@example.com");
        Persist.savePin("1234");
        Persist.enablePinCodeLock(true);
        return open(main);
    }

    @Test
    public void aPasswordAcceptedWhileTheAppIsAwayAsksForTheNewPinOnReturn() throws Exception {
        MainActivity locked = pinLocked();
        for (int i = 0; i < 3; i++) {
            enterPin(locked, "0000");
        }
        ((EditText) screen(locked).getView().findViewById(R.id.password)).setText("garage123");
        // The newest controller in opened is the one behind locked.
        ActivityController<?> app = opened.get(opened.size() - 1);
        // The tap and the pause happen while holding the cloud stub's lock, so the screen is
        // stopped before the login reply can be handled.
        synchronized (cloud) {
            click(screen(locked).getView().findViewById(R.id.login_button));
            app.pause().stop();
        }
        // The switch to PIN entry is awaited while the screen is still stopped.
        await(() -> screen(locked) instanceof PinEntryFragment);
        app.restart().start().resume();
        ShadowLooper.idleMainLooper();
        // Once the screen is back, it still shows PIN entry and not the password screen.
        assertTrue(screen(locked) instanceof PinEntryFragment);
    }

    @Test
    public void leavingTheAppKeepsTheCountOfWrongPins() throws Exception {
        MainActivity locked = pinLocked();
        enterPin(locked, "0000");
        enterPin(locked, "0000");
        // A full pause-and-return cycle falls between the second and the third wrong PIN.
        opened.get(opened.size() - 1).pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        enterPin(locked, "0000");
        // The count survives the return: one more wrong PIN after two reaches the reset screen.
        assertTrue(screen(locked) instanceof PinResetFragment);
    }

    @Test
    public void loggingOutClearsTheAccountAndOpensLogin() throws Exception {
        MainActivity activity = ownersDoors();
        // The lock is switched on so that logging out can be seen to switch it off.
        Persist.enablePinCodeLock(true);
        settings(activity);
        // Cancel leaves the user signed in, with pushes on and the user's push tag kept.
        click(activity.findViewById(R.id.logout_button));
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(oneSignalCalled("deleteTag") || oneSignalCalled("clearOneSignalNotifications"));
        assertEquals("1001", Persist.getUserId());
        click(activity.findViewById(R.id.logout_button));
        // Confirming deletes the push tag, clears notifications, starts login, clears the user id
        // and the lock, and finishes this screen.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(oneSignalCalled("deleteTag") && oneSignalCalled("clearOneSignalNotifications"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(Persist.getUserId());
        assertFalse(Persist.pinCodeLockEnabled());
        assertTrue(activity.isFinishing());
    }

    /** OneSignal, not yet initialised here, logs each call that it queues. */
    static boolean oneSignalCalled(String call) {
        // Matches the call name followed by "()" anywhere in any captured log message, whatever
        // its tag.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(call + "()"));
    }

    @Test
    public void troubleshootingOpensHelp() throws Exception {
        MainActivity activity = ownersDoors();
        ListView list = settings(activity);
        tapRow(list, row(list, activity.getString(R.string.settings_help_troubleshooting)));
        // The troubleshooting row, found by title, starts BeaconActivity.
        assertEquals(BeaconActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
