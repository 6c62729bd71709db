/*
 * Exercises the door settings panel that opens from the main screen's door widget. openSettings
 * finds a point on the widget that hits the settings button but not the battery icon, touches it,
 * and drives the panel's slide by drawing frames. It then waits for the auto-close text on the
 * home page. All lookups go through find, which searches only inside the panel container. Lists
 * are read only after their data rows have loaded beyond any footer.
 */
package io.belvetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.belvetia.R;
import io.belvetia.models.User;
import io.belvetia.ui.fragments.doors.DoorWidget;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The jobs of a door's settings panel, opened with "Settings" under an owned door on the main
 * screen.
 */
public class DoorSettingsTest extends MainScreenTest {

    /** Taps "Settings" under the current door and waits until the panel's home page has loaded. */
    private static void openSettings(MainActivity activity) throws InterruptedException {
        // The widget comes from the base class, and frame lays it out before its hit areas are
        // probed.
        DoorWidget widget = widget(activity);
        frame(activity);
        // The probe keeps to the widget's horizontal centre and moves down from the top edge, one
        // pixel at a time.
        float x = widget.getWidth() / 2f;
        float y = 0;
        // The battery's tip, where it overlaps, takes the touch first.
        while (!widget.settingsButtonClicked(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
                || widget.batteryInfoIconClicked(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))) {
            y++;
        }
        touch(activity, x, y, y, 0);
        slide(activity);
        TextView autoClose = activity.findViewById(R.id.auto_close_detail);
        await(() -> autoClose.getText().length() > 0);
    }

    /** The panel, or its page, slides as the display draws its frames. */
    private static void slide(MainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        // The decor view is drawn into an offscreen bitmap three times, with 250 ms of looper time
        // after each draw, so 750 ms in all.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 3; frame++) {
            screen.draw(canvas);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
    }

    /** A view of the panel's page that shows now. */
    private static <T extends View> T find(MainActivity activity, int id) {
        // Scoping to the panel matters because ids repeat elsewhere. R.id.door_name is an EditText
        // in the panel but the door label on the main screen.
        return activity.findViewById(R.id.door_settings_container).findViewById(id);
    }

    private static ListView list(MainActivity activity, int id) throws InterruptedException {
        ListView list = find(activity, id);
        // Footers count in getCount, so a list is ready only once it holds more items than
        // footers.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
        return list;
    }

    @Test
    public void theHomePageShowsTheLastEventTheBatteryAndAutoClose() throws Exception {
        MainActivity activity = ownersDoors();
        // The swipe toggles the first door, and the stub cloud then records "OPEN" as the last
        // toggle for door 3001.
        swipe(activity, true);
        await(() -> "OPEN".equals(cloud.lastToggle("3001")));
        // The panel follows the door shown: it loads again as the user turns to it.
        pager(activity).setCurrentItem(1, false);
        pager(activity).setCurrentItem(0, false);

        openSettings(activity);
        View panel = activity.findViewById(R.id.door_settings_container);
        // The open panel sits flush with the bottom of the screen, with a bottom margin of 0.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).bottomMargin);
        TextView lastAction = find(activity, R.id.last_action_description);
        // The home page shows the event the swipe caused, credited to the stub account's owner,
        // with the battery at 20% and auto-close off.
        await(() -> lastAction.getText().toString().startsWith("Door opened by Olivia"));
        assertEquals(View.VISIBLE, find(activity, R.id.battery_level_container).getVisibility());
        assertEquals("20%", ((TextView) find(activity, R.id.battery_level)).getText().toString());
        assertEquals("Disabled", ((TextView) find(activity, R.id.auto_close_detail)).getText().toString());
    }

    @Test
    public void theHistoryListsTheDoorsEvents() throws Exception {
        MainActivity activity = ownersDoors();
        swipe(activity, true);
        await(() -> "OPEN".equals(cloud.lastToggle("3001")));

        openSettings(activity);
        click(find(activity, R.id.door_history_button));
        ListView history = list(activity, R.id.activity_list);
        // The only event in the history is the one the swipe caused.
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("OPEN", ((TextView) row.findViewById(R.id.door_state)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.full_name)).getText().toString().startsWith("Olivia"));
    }

    @Test
    public void renamingTheDoorShowsTheNewNameOnTheMainScreen() throws Exception {
        MainActivity activity = ownersDoors();
        openSettings(activity);
        click(find(activity, R.id.edit_name_button));
        EditText name = find(activity, R.id.door_name);
        assertEquals("Left door", name.getText().toString());

        name.setText("Garden door");
        click(find(activity, R.id.save_button));
        TextView label = activity.findViewById(R.id.door_name);
        // The edit button shows again once the panel has returned to its home page after the save.
        await(() -> find(activity, R.id.edit_name_button) != null);
        assertEquals("Garden door", label.getText().toString());

        // The user goes back, and on to the alerts, before the cloud has replied to the save:
        // the new name shows, and the alerts stay.
        click(find(activity, R.id.edit_name_button));
        ((EditText) find(activity, R.id.door_name)).setText("Side door");
        // The three taps and the slide run while this thread holds the cloud stub's monitor.
        synchronized (cloud) {
            click(find(activity, R.id.save_button));
            click(find(activity, R.id.setting_back_button));
            click(find(activity, R.id.alerts_button));
            slide(activity);
        }
        await(() -> "Side door".equals(label.getText().toString()));
        ShadowLooper.idleMainLooper();
        // With alerts_button gone, the panel shows the alerts page, not the home page that the
        // late reply could have brought back.
        assertNull(find(activity, R.id.alerts_button));
    }

    @Test
    public void aSharedUserIsRemovedAndAPendingInviteRevokedAfterConfirming() throws Exception {
        MainActivity activity = ownersDoors();
        pager(activity).setCurrentItem(1, false);
        // Waits until page 1 is laid out and shows "Right door", whose users include a guest and a
        // pending invite.
        await(() -> widget(activity) != null && widget(activity).getWidth() > 0 && "Right door".equals(page(activity).getDoor().getName()));
        openSettings(activity);
        click(find(activity, R.id.manage_users_button));
        ListView users = list(activity, R.id.users_list);
        assertEquals(2, users.getAdapter().getCount() - users.getFooterViewsCount());
        View close = find(activity, R.id.setting_close_button);
        // The close button must have width and end within its parent, so it stays on screen beside
        // the list.
        assertTrue(close.getWidth() > 0 && close.getRight() <= ((View) close.getParent()).getWidth());
        assertEquals("Grace Guest", ((User) users.getAdapter().getItem(0)).getFullName());
        assertTrue(((User) users.getAdapter().getItem(1)).isPending());

        // Row 0 is removed twice. left is the count expected after each removal, 1 then 0, and is
        // copied to expected because the lambda needs an effectively final value.
        for (int left = 1; left >= 0; left--) {
            View row = users.getAdapter().getView(0, null, users);
            click(row.findViewById(R.id.remove_user));
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Yes", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
            int expected = left;
            await(() -> users.getAdapter().getCount() - users.getFooterViewsCount() == expected);
        }
        click(find(activity, R.id.setting_back_button));
        click(find(activity, R.id.manage_users_button));
        ListView reloaded = find(activity, R.id.users_list);
        // After going back and returning, the reloaded list holds nothing beyond its footers.
        await(() -> reloaded.getAdapter() != null && !(reloaded.getAdapter().getCount() > reloaded.getFooterViewsCount()));
    }

    @Test
    public void anInviteNeedsAWellFormedEmail() throws Exception {
        MainActivity activity = ownersDoors();
        openSettings(activity);
        click(find(activity, R.id.manage_users_button));
        ListView users = find(activity, R.id.users_list);
        await(() -> users.getAdapter() != null);
        // The last adapter position is the footer, and its first child opens the invite form.
        ViewGroup footer = (ViewGroup) users.getAdapter().getView(users.getAdapter().getCount() - 1, null, users);
        click(footer.getChildAt(0));

        TextView message = find(activity, R.id.message);
        // An empty email fails at once with the email error, so it is checked without waiting.
        // "neighbour@example" fails only after a wait, with the general error.
        click(find(activity, R.id.invite_button));
        assertEquals(activity.getString(R.string.door_settings_new_user_error_message_email), message.getText().toString());
        ((EditText) find(activity, R.id.email)).setText("neighbour@example");
        click(find(activity, R.id.invite_button));
        await(() -> activity.getString(R.string.door_settings_new_user_error_message).equals(message.getText().toString()));

        ((EditText) find(activity, R.id.email)).setText("neighbour@example.com");
        click(find(activity, R.id.invite_button));
        // The form closes on success. The new invite then comes first in the reloaded list and is
        // pending.
        await(() -> find(activity, R.id.invite_button) == null);
        ListView reloaded = list(activity, R.id.users_list);
        assertEquals("neighbour@example.com", ((User) reloaded.getAdapter().getItem(0)).getEmail());
        assertTrue(((User) reloaded.getAdapter().getItem(0)).isPending());
    }

    @Test
    public void anAlertSwitchIsKeptOnReturn() throws Exception {
        MainActivity activity = ownersDoors();
        openSettings(activity);
        click(find(activity, R.id.alerts_button));
        ListView alerts = list(activity, R.id.alerts_list);
        View row = alerts.getAdapter().getView(0, null, alerts);
        Switch opened = row.findViewById(R.id.door_setting_enabled);
        assertTrue(opened.isChecked());
        click(opened);
        // The row, shown again as the list scrolls, keeps the switch as the user set it.
        alerts.getAdapter().getView(0, row, alerts);
        assertFalse(opened.isChecked());
        sent();

        click(find(activity, R.id.setting_back_button));
        click(find(activity, R.id.alerts_button));
        ListView reloaded = list(activity, R.id.alerts_list);
        assertFalse(((Switch) reloaded.getAdapter().getView(0, null, reloaded).findViewById(R.id.door_setting_enabled)).isChecked());
        // Only the first alert was changed, so the second stays on after the reload.
        assertTrue(((Switch) reloaded.getAdapter().getView(1, null, reloaded).findViewById(R.id.door_setting_enabled)).isChecked());
    }

    @Test
    public void theAutoCloseTimeIsKeptOnReturn() throws Exception {
        MainActivity activity = ownersDoors();
        openSettings(activity);
        click(find(activity, R.id.auto_close_button));
        ListView times = list(activity, R.id.times_list);
        // Row 1 of the times list is the one the home page then shows as "After 5 min".
        times.performItemClick(times.getAdapter().getView(1, null, times), 1, 1);
        sent();

        click(find(activity, R.id.setting_back_button));
        TextView autoClose = find(activity, R.id.auto_close_detail);
        await(() -> "After 5 min".equals(autoClose.getText().toString()));
    }
}
