/*
 * Drives MainActivity through the helpers of MainScreenTest. signIn and open or ownersDoors bring
 * up a screen for an account, while touch, swipe and press dispatch raw motion events to the
 * pager. frame and drawn render the current DoorWidget into a bitmap-backed canvas whose text
 * history is searched. Tests check three sides of each action: what the widget draws, the
 * activity's views and pager adapter, and what the inherited cloud field recorded or pushed. A
 * refresh is detected by the pager getting a new adapter instance, compared by identity rather
 * than by page count.
 */
package io.belvetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvinia.beacon.ui.BeaconActivity;

import io.belvetia.R;
import io.belvetia.persistence.Persist;
import io.belvetia.service.Constants;
import io.belvetia.ui.custom.BottomSheetFragment;
import io.belvetia.ui.custom.FailureAlertFragment;
import io.belvetia.ui.fragments.doors.DoorFragment;
import io.belvetia.ui.fragments.doors.DoorViewPager;
import io.belvetia.ui.fragments.doors.DoorWidget;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;


/**
 * The jobs of the main screen: the account's doors, opening and closing them, refreshing, alerts.
 */
public class MainActivityTest extends MainScreenTest {

    /**
     * Jumps without smooth scrolling, then waits until the new page's widget exists and has been
     * laid out. A zero width would make drawn fail, because Bitmap.createBitmap rejects zero
     * sizes.
     */
    private static void showPage(MainActivity activity, int page) throws InterruptedException {
        DoorViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(page, false);
        await(() -> widget(activity) != null && widget(activity).getWidth() > 0);
    }

    /** Shakes the phone: the accelerometer reads a strong pull for half a second. */
    private static void shake(MainActivity activity) {
        // Events go straight to the registered listeners, without idling the looper. Timestamps
        // step by 10 ms, so 50 events span 0 to 490 ms, and 20 on each axis gives a total
        // magnitude of about 34.6.
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        long start = System.nanoTime();
        for (int i = 0; i < 50; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(start + i * 10_000_000L)
                    .setValues(new float[] {20f, 20f, 20f}).build());
        }
    }

    /** Whether the door on screen shows the tip of its wireless sensor's battery, at 20%. */
    private static boolean batteryTipShown(MainActivity activity) {
        // The tip's format has "%" filled in as "20%" and is cut at the first "/", which separates
        // its two drawn lines. A format "A %/B" would give "A 20%", and only that first line is
        // looked for in the frame.
        return frame(activity).contains(activity.getString(R.string.main_battery_info).replace("%", "20%").split("/")[0]);
    }

    /** Taps the battery of the door on screen, where its frame drew it, and tells whether its tip shows. */
    private static boolean tapBattery(MainActivity activity) {
        DoorWidget widget = widget(activity);
        // One frame is drawn first, so the widget has placed its battery icon before it is
        // hit-tested.
        frame(activity);
        float y = widget.getHeight() / 2f;
        // Probes each row downward from the middle, one pixel at a time, with an ACTION_DOWN that
        // is never dispatched, until batteryInfoIconClicked accepts it. The first accepted y is
        // then used for a real tap.
        while (!widget.batteryInfoIconClicked(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, widget.getWidth() / 2f, y, 0))) {
            y++;
        }
        // The same from and to y with no hold make the touch a tap. The frame drawn inside
        // batteryTipShown then tells whether the tip now shows.
        touch(activity, widget.getWidth() / 2f, y, y, 0);
        return batteryTipShown(activity);
    }

    @Test
    public void anExpiredTokenLogsInAgainAndShowsOnePagePerOwnedDoor() throws Exception {
        // The token is overwritten with "expired" after login but before the main screen opens, so
        // the screen's first sync meets it. The screen must replace the token and still show the
        // owner's three doors, and the timezone is saved afterwards.
        Intent main = signIn("owner@example.com");
        Persist.saveToken("expired");
        MainActivity activity = open(main);
        DoorViewPager pager = activity.findViewById(R.id.view_pager);

        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertNotEquals("expired", Persist.getToken());
        assertEquals("Left door", ((TextView) activity.findViewById(R.id.door_name)).getText().toString());
        await(() -> "America/New_York".equals(Persist.getTimezone()));
    }

    @Test
    public void ownedAndSharedDoorsAndTheNoDoorsMessage() throws Exception {
        // The owner's pager starts on the three owned doors. The invited button switches it to the
        // one door shared with the owner, whose frame names that door's owner.
        MainActivity owner = ownersDoors();
        DoorViewPager pager = owner.findViewById(R.id.view_pager);
        View noDoors = owner.findViewById(R.id.zero_doors_container);

        TextView header = owner.findViewById(R.id.door_name);
        click(owner.findViewById(R.id.invited_doors_button));
        await(() -> pager.getAdapter().getCount() == 1 && widget(owner) != null);
        assertEquals("Shed door", page(owner).getDoor().getName());
        assertEquals("Shed door", header.getText().toString());
        assertFalse(page(owner).getDoor().isOwner());
        assertEquals(View.GONE, noDoors.getVisibility());
        assertTrue(frame(owner).contains(owner.getString(R.string.door_widget_owned) + " Frank Friend"));
        click(owner.findViewById(R.id.my_doors_button));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Left door", header.getText().toString());
        // "Shared with me", not selected, is white text on no background: its row's colour shows.
        TextView shared = owner.findViewById(R.id.invited_doors_button);
        Drawable row = ((View) shared.getParent()).getBackground();
        assertTrue(row instanceof ColorDrawable && ((ColorDrawable) row).getColor() != shared.getCurrentTextColor());

        // A second account opens on a new screen. friend owns one door and has none shared with
        // him, so the shared tab shows the zero-doors container with main_show_shared_doors and
        // clears the header.
        MainActivity friend = open(signIn("friend@example.com"));
        await(() -> pager(friend).getAdapter().getCount() == 1);
        click(friend.findViewById(R.id.invited_doors_button));
        TextView message = friend.findViewById(R.id.zero_door_message);
        await(() -> friend.findViewById(R.id.zero_doors_container).getVisibility() == View.VISIBLE);
        assertEquals(friend.getString(R.string.main_show_shared_doors), message.getText().toString());
        assertEquals("", ((TextView) friend.findViewById(R.id.door_name)).getText().toString());
    }

    @Test
    public void swipingUpOpensTheDoorAndSwipingDownClosesItAfterTheCountdown() throws Exception {
        MainActivity activity = ownersDoors();
        DoorWidget left = widget(activity);
        assertFalse(left.isOpen());

        // Swiping up marks the left door open, and the next frame shows it moving. The cloud then
        // reports door 3001 as OPEN.
        swipe(activity, true);
        await(left::isOpen);
        frame(activity);
        assertTrue(left.isMoving());
        await(() -> "OPEN".equals(cloud.doorState("3001")));

        showPage(activity, 1);
        DoorFragment right = page(activity);
        TextView countdown = right.getView().findViewById(R.id.countdown);
        // The downward swipe on the right door starts a countdown shown from "5". Idling the main
        // looper for 6 seconds runs it past 5, after which the countdown hides and the door shows
        // as closing.
        swipe(activity, false);
        await(() -> countdown.getVisibility() == View.VISIBLE);
        assertEquals("5", countdown.getText().toString());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, countdown.getVisibility());
        assertFalse(right.getWidget().isOpen());
        assertTrue(right.getWidget().isMoving());
    }

    @Test
    public void tapAndPressAndHoldToggleTheDoorAsChosen() throws Exception {
        cloud.doorTravelMillis = 60_000;
        Persist.saveDoorInteraction(Constants.DoorInteraction.TAP_DOOR.getName());
        MainActivity tapping = ownersDoors();
        // With TAP_DOOR saved before this screen opened, a press with no hold toggles the door.
        press(tapping, 0);
        await(() -> widget(tapping).isOpen());

        Persist.saveDoorInteraction(Constants.DoorInteraction.PRESS_HOLD_DOOR.getName());
        MainActivity holding = ownersDoors();
        DoorWidget left = widget(holding);
        // With PRESS_HOLD_DOOR, the same tap leaves the door closed. A hold of 1000 ms, idled on
        // the main looper between down and up, opens it.
        press(holding, 0);
        assertFalse("a tap does nothing when press and hold is chosen", left.isOpen());
        press(holding, 1000);
        await(left::isOpen);
    }

    @Test
    public void aRefusedToggleShowsTheServersMessageOnTheDoor() throws Exception {
        MainActivity activity = ownersDoors();
        // The shared door is the one not owned, so the wait also checks that isOwner is false
        // before swiping.
        click(activity.findViewById(R.id.invited_doors_button));
        await(() -> widget(activity) != null && widget(activity).getWidth() > 0 && !page(activity).getDoor().isOwner());

        swipe(activity, true);
        // The cloud refuses the toggle: its message is drawn on the widget and the door stays
        // closed.
        await(() -> frame(activity).contains("Sorry, your controller didn't respond."));
        assertFalse(widget(activity).isOpen());
    }

    @Test
    public void aToggleThatGetsNoAnswerSaysTheDoorDidNotRespond() throws Exception {
        MainActivity activity = ownersDoors();
        // Stopping the cloud after the doors are shown leaves the toggle without a reply. The
        // widget then draws main_not_response and stays closed.
        cloud.stop();
        swipe(activity, true);
        await(() -> frame(activity).contains(activity.getString(R.string.main_not_response)));
        assertFalse(widget(activity).isOpen());
    }

    @Test
    public void anUnknownPositionIsResolvedFromTheBottomSheet() throws Exception {
        cloud.doorTravelMillis = 60_000;
        MainActivity activity = ownersDoors();
        // Page 2 is the third door, 3003, drawn with the main_unknown_error_button label.
        showPage(activity, 2);
        assertTrue(frame(activity).contains(activity.getString(R.string.main_unknown_error_button)));

        // The "Sync me now" label sits below the door, where the frame drew it.
        DoorWidget widget = widget(activity);
        float y = widget.getHeight() / 2f;
        // Uses the same downward probe as tapBattery, this time through syncMeNowClicked, and the
        // row that hits is then tapped for real.
        while (!widget.syncMeNowClicked(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, widget.getWidth() / 2f, y, 0))) {
            y++;
        }
        touch(activity, widget.getWidth() / 2f, y, y, 0);
        // The bottom sheet opened by the tap is found among the activity's fragments, and
        // orElseThrow fails the test if none is there.
        BottomSheetFragment sheet = (BottomSheetFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomSheetFragment).findFirst().orElseThrow();
        click(sheet.getView().findViewById(R.id.continue_button));
        // Continue asks the cloud to toggle 3003, which records it as CLOSED.
        await(() -> "CLOSED".equals(cloud.lastToggle("3003")));

        // After thirty seconds of main looper time, the sheet shows its try-again view and is
        // still added.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        View tryAgain = sheet.getView().findViewById(R.id.bottom_sheet_unknown_position_try_again);
        await(() -> tryAgain.getVisibility() == View.VISIBLE);
        assertTrue(sheet.isAdded());
    }

    @Test
    public void shakingTappingTheLogoAndAPushedStateChangeRefreshTheDoors() throws Exception {
        // The accelerometer is added to the shadow SensorManager before the activity starts, so
        // getDefaultSensor finds one both for the screen and in shake.
        MainActivity activity = ownersDoors(phone -> shadowOf(phone.getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)));

        Object shown = pager(activity).getAdapter();
        ImageView logo = activity.findViewById(R.id.logo);
        // The logo's GradientDrawable colour must differ from the header background colour, so the
        // logo stands out against it.
        assertNotEquals(((ColorDrawable) activity.findViewById(R.id.header_bg).getBackground()).getColor(),
                ((GradientDrawable) logo.getDrawable()).getColor().getDefaultColor());
        // Tapping the logo refreshes the doors: the pager gets a new adapter and a widget.
        click(logo);
        await(() -> pager(activity).getAdapter() != shown && widget(activity) != null);
        // After a refresh, one tap on the battery shows its tip on the door on screen, the next hides it.
        assertTrue(tapBattery(activity));
        assertFalse(tapBattery(activity));
        assertTrue(tapBattery(activity));
        showPage(activity, 1);
        showPage(activity, 0);

        // The adapter is kept after moving to page 1 and back to page 0, so the refresh caused by
        // the shake can be told apart.
        Object tapped = pager(activity).getAdapter();
        shake(activity);
        await(() -> pager(activity).getAdapter() != tapped && widget(activity) != null && widget(activity).getWidth() > 0);
        // After the shake's refresh, one tap shows the tip again, as it did after the logo's
        // refresh.
        assertTrue(tapBattery(activity));

        // The cloud pushes a state change for 3001, and the door on page 0 takes it without any
        // touch.
        cloud.moveDoor("3001", "OPEN");
        await(() -> widget(activity) != null && page(activity).getDoor().getState().equals("OPEN"));
    }

    @Test
    public void tappingTheBatteryOfAWirelessSensorShowsItsLevel() throws Exception {
        MainActivity activity = ownersDoors();
        frame(activity);
        // Before any tap, the frame shows no tip.
        assertFalse(batteryTipShown(activity));
        assertTrue(tapBattery(activity));
        // The tip's two lines show apart, both within its box's height.
        ShadowLegacyCanvas drawn = drawn(activity);
        String[] lines = activity.getString(R.string.main_battery_info).replace("%", "20%").split("/");
        ShadowCanvas.TextHistoryEvent first = null;
        ShadowCanvas.TextHistoryEvent second = null;
        // Each drawn text event is matched against the two tip lines. A later match replaces an
        // earlier one, so the last drawn copy of each line is kept.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent line = drawn.getDrawnTextEvent(i);
            first = line.text.equals(lines[0]) ? line : first;
            second = line.text.equals(lines[1]) ? line : second;
        }
        // The first line's text size serves as the line height. For example, size 30 with
        // baselines at y 100 and 140 gives a gap of 40, which is at least 30, and 40 plus 30, or
        // 70, must fit within battery_info_tooltip.
        float lineHeight = first.paint.getTextSize();
        assertTrue(second.y - first.y >= lineHeight);
        assertTrue(second.y - first.y + lineHeight <= activity.getResources().getDimension(R.dimen.battery_info_tooltip));
    }

    @Test
    public void aPushedFailureShowsItsAlertWhoseMoreInfoOpensHelp() throws Exception {
        MainActivity activity = ownersDoors();
        // The cloud pushes an obstruction failure for door 3001.
        cloud.reportFailure("3001", "OBSTRUCTION DETECTED");
        await(() -> {
            // A frame is drawn on each poll, so whatever the widget does while drawing runs before
            // the fragments are checked for a FailureAlertFragment.
            frame(activity);
            return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FailureAlertFragment);
        });
        FailureAlertFragment alert = (FailureAlertFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FailureAlertFragment).findFirst().orElseThrow();
        assertEquals(activity.getString(R.string.detected_obstruction_title),
                ((TextView) alert.getView().findViewById(R.id.failure_alert_title)).getText().toString());

        // click idles the looper, so the BeaconActivity start is already queued and no await is
        // needed.
        click(alert.getView().findViewById(R.id.linear_info));
        assertEquals(BeaconActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushedStateChangeIsTakenByAUserWhoOwnsNoDoors() throws Exception {
        // The guest owns no doors, so the zero-doors container shows once the first sync ends.
        MainActivity guest = open(signIn("guest@example.com"));
        View noDoors = guest.findViewById(R.id.zero_doors_container);
        await(() -> noDoors.getVisibility() == View.VISIBLE);
        // As the push handler sends it: the door shared with the guest has moved.
        Intent pushed = new Intent("device-state-changed").putExtra("doorId", "3002").putExtra("doorState", "CLOSED");
        // LocalBroadcastManager delivers on the main looper, hence the idle. The screen must take
        // a change for a door it shows no page for and keep showing no doors.
        LocalBroadcastManager.getInstance(guest).sendBroadcast(pushed);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, noDoors.getVisibility());
    }
}
