package io.belvetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvinia.beacon.BeaconInitProvider;
import com.melvinia.beacon.ui.BeaconActivity;
import com.onesignal.PushDelivery;

import io.belvetia.App;
import io.belvetia.R;
import io.belvetia.persistence.Persist;
import io.belvetia.adapters.DoorPagerAdapter;
import io.belvetia.service.Constants;
import io.belvetia.service.CurrentEnvironment;
import io.belvetia.ui.custom.BottomSheetFragment;
import io.belvetia.ui.custom.FailureAlertFragment;
import io.belvetia.ui.fragments.doors.DoorFragment;
import io.belvetia.ui.fragments.doors.DoorViewPager;
import io.belvetia.ui.fragments.doors.DoorWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowView;

import stubs.CloudApi;

/**
 * The jobs of the main screen: the account's doors, opening and closing them, refreshing, alerts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowDoorWidget.class, instrumentedPackages = "io.belvetia.ui.fragments.doors")
public class MainActivityTest {

    /**
     * The door's spinner can't run under Robolectric: its animator set, restarted as it ends, ends
     * again at the same frame time, so the main looper never idles. The spinner is left still.
     */
    @Implements(DoorWidget.class)
    public static class ShadowDoorWidget extends ShadowView {
        @Implementation
        protected void resetAnimation() {
        }
    }

    private CloudApi cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudApi(0);
        System.setProperty(CurrentEnvironment.CLOUD_URL, cloud.url());
        CurrentEnvironment.initializeEnvironment(App.getContext());
        cloud.subscribe("g_1001", new PushDelivery(App.getContext()));
        Robolectric.setupContentProvider(BeaconInitProvider.class, "io.belvetia.beacon-init");
        // Robolectric plays no sound: each one is taken to last a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The screens a test opened, closed after it as the user leaves them. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void stopCloud() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        cloud.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Signs in on the login screen and gives the main screen it starts. */
    private static Intent signIn(String email) throws InterruptedException {
        Persist.walkthroughShown(true);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        opened.add(screen);
        Activity login = screen.get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("garage123");
        click(login.findViewById(R.id.login_button));
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private static MainActivity open(Intent main) {
        return open(main, activity -> { });
    }

    /** Opens the main screen, with something done to the phone before it starts. */
    private static MainActivity open(Intent main, Consumer<MainActivity> beforeStart) {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main).create();
        opened.add(screen);
        beforeStart.accept(screen.get());
        screen.start().postCreate(null).resume().postResume().visible();
        return screen.get();
    }

    /** The owner's main screen once the first sync has shown the doors. */
    private static MainActivity ownersDoors() throws InterruptedException {
        return ownersDoors(activity -> { });
    }

    private static MainActivity ownersDoors(Consumer<MainActivity> beforeStart) throws InterruptedException {
        MainActivity activity = open(signIn("owner@example.com"), beforeStart);
        DoorViewPager pager = activity.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && widget(activity) != null);
        return activity;
    }

    private static DoorViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.view_pager);
    }

    private static DoorFragment page(MainActivity activity) {
        return ((DoorPagerAdapter) pager(activity).getAdapter()).getItem(pager(activity).getCurrentItem());
    }

    private static DoorWidget widget(MainActivity activity) {
        return page(activity).getWidget();
    }

    /** Draws one frame of the current door, as the display does, and gives the text it drew. */
    private static String frame(MainActivity activity) {
        DoorWidget widget = widget(activity);
        Canvas canvas = new Canvas(Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888));
        widget.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            text.append(drawn.getDrawnTextEvent(i).text).append('\n');
        }
        return text.toString();
    }

    /** A touch on the doors that moves from one point to another, then waits out the gesture timeouts. */
    private static void touch(MainActivity activity, float x, float fromY, float toY, long holdMillis) {
        View pager = activity.findViewById(R.id.view_pager);
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        long up = SystemClock.uptimeMillis() + 50;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, up - 25, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, toY, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Swipes over the door's middle, upward or downward. */
    private static void swipe(MainActivity activity, boolean up) {
        DoorWidget widget = widget(activity);
        float middle = widget.getHeight() / 2f;
        touch(activity, widget.getWidth() / 2f, middle + (up ? 100 : -40), middle + (up ? -100 : 160), 0);
    }

    /** Taps, or with a hold presses and holds, the door's lower half. */
    private static void press(MainActivity activity, long holdMillis) {
        DoorWidget widget = widget(activity);
        float y = widget.getHeight() / 2f + 60;
        touch(activity, widget.getWidth() / 2f, y, y, holdMillis);
    }

    private static void showPage(MainActivity activity, int page) throws InterruptedException {
        DoorViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(page, false);
        await(() -> widget(activity) != null && widget(activity).getWidth() > 0);
    }

    /** Shakes the phone: the accelerometer reads a strong pull for half a second. */
    private static void shake(MainActivity activity) {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        long start = System.nanoTime();
        for (int i = 0; i < 50; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(start + i * 10_000_000L)
                    .setValues(new float[] {20f, 20f, 20f}).build());
        }
    }

    @Test
    public void anExpiredTokenLogsInAgainAndShowsOnePagePerOwnedDoor() throws Exception {
        Intent main = signIn("owner@example.com");
        Persist.saveToken("expired");
        MainActivity activity = open(main);
        DoorViewPager pager = activity.findViewById(R.id.view_pager);

        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertNotEquals("expired", Persist.getToken());
        assertEquals("Left door", ((TextView) activity.findViewById(R.id.door_name)).getText().toString());
        assertEquals("America/New_York", Persist.getTimezone());
    }

    @Test
    public void ownedAndSharedDoorsAndTheNoDoorsMessage() throws Exception {
        MainActivity owner = ownersDoors();
        DoorViewPager pager = owner.findViewById(R.id.view_pager);
        View noDoors = owner.findViewById(R.id.zero_doors_container);

        click(owner.findViewById(R.id.invited_doors_button));
        await(() -> pager.getAdapter().getCount() == 1 && widget(owner) != null);
        assertEquals("Shed door", page(owner).getDoor().getName());
        assertFalse(page(owner).getDoor().isOwner());
        assertEquals(View.GONE, noDoors.getVisibility());
        assertTrue(frame(owner).contains(owner.getString(R.string.door_widget_owned) + " Frank Friend"));
        click(owner.findViewById(R.id.my_doors_button));
        assertEquals(3, pager.getAdapter().getCount());

        MainActivity friend = open(signIn("friend@example.com"));
        click(friend.findViewById(R.id.invited_doors_button));
        TextView message = friend.findViewById(R.id.zero_door_message);
        await(() -> friend.findViewById(R.id.zero_doors_container).getVisibility() == View.VISIBLE);
        assertEquals(friend.getString(R.string.main_show_shared_doors), message.getText().toString());
    }

    @Test
    public void swipingUpOpensTheDoorAndSwipingDownClosesItAfterTheCountdown() throws Exception {
        MainActivity activity = ownersDoors();
        DoorWidget left = widget(activity);
        assertFalse(left.isOpen());

        swipe(activity, true);
        await(left::isOpen);
        frame(activity);
        assertTrue(left.isMoving());
        await(() -> "OPEN".equals(cloud.doorState("3001")));

        showPage(activity, 1);
        DoorFragment right = page(activity);
        TextView countdown = right.getView().findViewById(R.id.countdown);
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
        press(tapping, 0);
        await(() -> widget(tapping).isOpen());

        Persist.saveDoorInteraction(Constants.DoorInteraction.PRESS_HOLD_DOOR.getName());
        MainActivity holding = ownersDoors();
        DoorWidget left = widget(holding);
        press(holding, 0);
        assertFalse("a tap does nothing when press and hold is chosen", left.isOpen());
        press(holding, 1000);
        await(left::isOpen);
    }

    @Test
    public void aRefusedToggleShowsTheServersMessageOnTheDoor() throws Exception {
        MainActivity activity = ownersDoors();
        click(activity.findViewById(R.id.invited_doors_button));
        await(() -> widget(activity) != null && widget(activity).getWidth() > 0 && !page(activity).getDoor().isOwner());

        swipe(activity, true);
        await(() -> frame(activity).contains("Sorry, your controller didn't respond."));
        assertFalse(widget(activity).isOpen());
    }

    @Test
    public void anUnknownPositionIsResolvedFromTheBottomSheet() throws Exception {
        cloud.doorTravelMillis = 60_000;
        MainActivity activity = ownersDoors();
        showPage(activity, 2);
        assertTrue(frame(activity).contains(activity.getString(R.string.main_unknown_error_button)));

        // The "Sync me now" label sits below the door, where the frame drew it.
        DoorWidget widget = widget(activity);
        float y = widget.getHeight() / 2f;
        while (!widget.syncMeNowClicked(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, widget.getWidth() / 2f, y, 0))) {
            y++;
        }
        touch(activity, widget.getWidth() / 2f, y, y, 0);
        BottomSheetFragment sheet = (BottomSheetFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomSheetFragment).findFirst().orElseThrow();
        click(sheet.getView().findViewById(R.id.continue_button));
        await(() -> "CLOSED".equals(cloud.lastToggle("3003")));

        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        View tryAgain = sheet.getView().findViewById(R.id.bottom_sheet_unknown_position_try_again);
        await(() -> tryAgain.getVisibility() == View.VISIBLE);
        assertTrue(sheet.isAdded());
    }

    @Test
    public void shakingTappingTheLogoAndAPushedStateChangeRefreshTheDoors() throws Exception {
        MainActivity activity = ownersDoors(phone -> shadowOf(phone.getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)));

        Object shown = pager(activity).getAdapter();
        shake(activity);
        await(() -> pager(activity).getAdapter() != shown && widget(activity) != null);

        Object shaken = pager(activity).getAdapter();
        click(activity.findViewById(R.id.logo));
        await(() -> pager(activity).getAdapter() != shaken && widget(activity) != null);

        cloud.moveDoor("3001", "OPEN");
        await(() -> widget(activity) != null && page(activity).getDoor().getState().equals("OPEN"));
    }

    @Test
    public void tappingTheBatteryOfAWirelessSensorShowsItsLevel() throws Exception {
        MainActivity activity = ownersDoors();
        DoorWidget widget = widget(activity);
        frame(activity);
        String tip = activity.getString(R.string.main_battery_info).replace("%", "20%").split("/")[0];
        assertFalse(frame(activity).contains(tip));

        float y = widget.getHeight() / 2f;
        while (!widget.batteryInfoIconClicked(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, widget.getWidth() / 2f, y, 0))) {
            y++;
        }
        touch(activity, widget.getWidth() / 2f, y, y, 0);
        assertTrue(frame(activity).contains(tip));
    }

    @Test
    public void aPushedFailureShowsItsAlertWhoseMoreInfoOpensHelp() throws Exception {
        MainActivity activity = ownersDoors();
        cloud.reportFailure("3001", "OBSTRUCTION DETECTED");
        await(() -> {
            frame(activity);
            return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FailureAlertFragment);
        });
        FailureAlertFragment alert = (FailureAlertFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FailureAlertFragment).findFirst().orElseThrow();
        assertEquals(activity.getString(R.string.detected_obstruction_title),
                ((TextView) alert.getView().findViewById(R.id.failure_alert_title)).getText().toString());

        click(alert.getView().findViewById(R.id.linear_info));
        assertEquals(BeaconActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
