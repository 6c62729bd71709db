package io.belvetia.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.melvinia.beacon.BeaconInitProvider;
import com.onesignal.PushDelivery;

import io.belvetia.App;
import io.belvetia.R;
import io.belvetia.persistence.Persist;
import io.belvetia.adapters.DoorPagerAdapter;
import io.belvetia.service.CurrentEnvironment;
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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

import stubs.CloudApi;

/**
 * The main screen as the app opens it: the cloud stand-in, pushes delivered to the owner, sign-in
 * on the login screen, and the ways a user touches and sees the doors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.ShadowDoorWidget.class, instrumentedPackages = "io.belvetia.ui.fragments.doors")
public abstract class MainScreenTest {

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

    protected CloudApi cloud;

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
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void stopCloud() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        cloud.stop();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A change is sent to the cloud as it is made: waits until the stand-in has had it. */
    static void sent() throws InterruptedException {
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Signs in on the login screen and gives the main screen it starts. */
    static Intent signIn(String email) throws InterruptedException {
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

    static MainActivity open(Intent main) {
        return open(main, activity -> { });
    }

    /** Opens the main screen, with something done to the phone before it starts. */
    static MainActivity open(Intent main, Consumer<MainActivity> beforeStart) {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main).create();
        opened.add(screen);
        beforeStart.accept(screen.get());
        // Robolectric keeps the activity's focused view apart from the views' focus: it follows
        // them here, as on a phone.
        screen.get().getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalFocusChangeListener((before, now) -> shadowOf(screen.get()).setCurrentFocus(now));
        screen.start().postCreate(null).resume().postResume().visible();
        return screen.get();
    }

    /** The owner's main screen once the first sync has shown the doors. */
    static MainActivity ownersDoors() throws InterruptedException {
        return ownersDoors(activity -> { });
    }

    static MainActivity ownersDoors(Consumer<MainActivity> beforeStart) throws InterruptedException {
        MainActivity activity = open(signIn("owner@example.com"), beforeStart);
        DoorViewPager pager = activity.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && widget(activity) != null);
        return activity;
    }

    static DoorViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.view_pager);
    }

    static DoorFragment page(MainActivity activity) {
        return ((DoorPagerAdapter) pager(activity).getAdapter()).getItem(pager(activity).getCurrentItem());
    }

    static DoorWidget widget(MainActivity activity) {
        return page(activity).getWidget();
    }

    /** Draws one frame of the current door, as the display does, and gives what it drew. */
    static ShadowLegacyCanvas drawn(MainActivity activity) {
        DoorWidget widget = widget(activity);
        Canvas canvas = new Canvas(Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888));
        widget.draw(canvas);
        return Shadow.extract(canvas);
    }

    /** The text that one frame of the current door draws. */
    static String frame(MainActivity activity) {
        ShadowLegacyCanvas drawn = drawn(activity);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            text.append(drawn.getDrawnTextEvent(i).text).append('\n');
        }
        return text.toString();
    }

    /** A touch on the doors that moves from one point to another, then waits out the gesture timeouts. */
    static void touch(MainActivity activity, float x, float fromY, float toY, long holdMillis) {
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
    static void swipe(MainActivity activity, boolean up) {
        DoorWidget widget = widget(activity);
        float middle = widget.getHeight() / 2f;
        touch(activity, widget.getWidth() / 2f, middle + (up ? 100 : -40), middle + (up ? -100 : 160), 0);
    }

    /** Taps, or with a hold presses and holds, the door's lower half. */
    static void press(MainActivity activity, long holdMillis) {
        DoorWidget widget = widget(activity);
        float y = widget.getHeight() / 2f + 60;
        touch(activity, widget.getWidth() / 2f, y, y, holdMillis);
    }
}
