/*
 * Drives LoginActivity, PasswordResetFragment and WalkthroughActivity under Robolectric against a
 * CloudApi started fresh for each test, whose url is set as a system property before
 * CurrentEnvironment is initialized. Each test builds a screen, types into its fields and clicks,
 * then polls the main looper with await until the screen reacts to the cloud's reply. Activities
 * the screens start are read from the shadow's queue with nextStarted. What the cloud recorded,
 * such as password resets, is read back through CloudApi. State saved through Persist carries over
 * between two logins in one test, and the first test relies on it.
 */
package io.belvetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import io.belvetia.App;
import io.belvetia.R;
import io.belvetia.persistence.Persist;
import io.belvetia.service.CurrentEnvironment;
import io.belvetia.ui.fragments.PasswordResetFragment;
import io.belvetia.util.SetupStep;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.CloudApi;

/**
 * The jobs of the app's start: signing in, a password reset and the first-login walkthrough.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private CloudApi cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudApi(0);
        System.setProperty(CurrentEnvironment.CLOUD_URL, cloud.url());
        CurrentEnvironment.initializeEnvironment(App.getContext());
    }

    @After
    public void stopCloud() {
        // Each test's CloudApi is stopped here, so the next test's new one runs alone.
        cloud.stop();
    }

    /** Runs the main looper until the condition holds, as replies arrive from the stand-in. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 30 seconds of wall-clock time, idling the main looper every 10 ms so
        // posted replies get delivered. The check after the loop fails the test when time runs
        // out, and it still passes a condition that became true during the final sleep.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** ButterKnife takes no click until the main looper has run once since the last one. */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Activity logIn(String email, String password) {
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be found and clicked at once.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // The click only sends the request: callers wait for the reply with await or nextStarted.
        click(activity.findViewById(R.id.login_button));
        return activity;
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // peek leaves the intent queued, so the condition can be polled again and again.
        // getNextStartedActivity then removes it, so a later call waits for a newer start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void logInWithDevicesOpensTheWalkthroughOnceThenTheDoors() throws Exception {
        // On the first login of an account with devices, the walkthrough starts, the login screen
        // finishes and the user id from the reply is saved.
        Activity first = logIn("owner@example.com", "garage123");
        assertEquals(WalkthroughActivity.class.getName(), nextStarted(first).getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertEquals("1001", Persist.getUserId());

        // The same account logs in again in the same test: with the first login's saved state
        // still present, the doors screen opens instead.
        Activity second = logIn("owner@example.com", "garage123");
        assertEquals(MainActivity.class.getName(), nextStarted(second).getComponent().getClassName());
    }

    @Test
    public void logInWithNoDevicesStartsSetupAtTheWifiTips() throws Exception {
        // An account with no devices is sent to setup, and the saved setup state starts at the
        // wifi tips step.
        Activity activity = logIn("new@example.com", "garage123");

        assertEquals(SetupActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(SetupStep.WIFI_TIPS, Persist.getSetupState().getCurrentStep());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        // A rejected password leaves the screen open, and its message view turns visible with the
        // login_error text.
        Activity activity = logIn("owner@example.com", "wrong");
        TextView message = activity.findViewById(R.id.message);

        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.login_error), message.getText().toString());
    }

    @Test
    public void aLoginReplyAfterTheScreenIsRecreatedIsDropped() throws Exception {
        // The controller is kept, not just the activity, so the test can recreate the screen while
        // the request is out.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.email)).setText("owner@example.com");
        ((EditText) screen.get().findViewById(R.id.password)).setText("wrong");
        click(screen.get().findViewById(R.id.login_button));
        // The screen turns before the reply is handled; the reply then reaches the old one.
        screen.recreate();
        // Half a second lets the reply arrive off the main thread, and the idle delivers it to the
        // old activity. The test has no assertion, so it passes when handling that late reply
        // throws nothing.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    private static View resetScreen(String email) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The reset button puts PasswordResetFragment in fragment_container. The instanceof check
        // fails the test early if another fragment is there.
        click(activity.findViewById(R.id.reset_password_button));
        Fragment reset = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(reset instanceof PasswordResetFragment);
        // Gives the fragment's root view, so callers can read its message field or find the
        // fragment again from it.
        View screen = reset.getView();
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        click(screen.findViewById(R.id.send_button));
        return screen;
    }

    @Test
    public void passwordResetIsRecordedAndConfirmed() throws Exception {
        resetScreen("owner@example.com");

        // The toast confirms the send, and cloud.passwordResets lists each address a reset was
        // made for, here exactly one.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(App.getContext().getString(R.string.fragment_reset_password_success),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("owner@example.com"), cloud.passwordResets());
    }

    @Test
    public void aPasswordResetReplyAfterTheUserWentBackIsDropped() throws Exception {
        // Back is pressed while this thread holds cloud's monitor, so any CloudApi code that
        // synchronizes on that object waits until the fragment is gone.
        synchronized (cloud) {
            FragmentManager.findFragment(resetScreen("owner@example.com")).requireActivity().onBackPressed();
        }
        // Once the reply is let through, the reset is still recorded exactly once, and the reply
        // reaching the departed fragment must not throw on the main looper.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("owner@example.com"), cloud.passwordResets());
    }

    @Test
    public void passwordResetForAnUnknownEmailShowsTheServersMessage() throws Exception {
        // For an unknown address the server's own message is shown word for word, and no reset is
        // recorded.
        TextView message = resetScreen("nobody@example.com").findViewById(R.id.message);

        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("There is no account with that email address.", message.getText().toString());
        assertTrue(cloud.passwordResets().isEmpty());
    }

    @Test
    public void walkthroughPagesThroughToTheDoors() throws Exception {
        Activity login = logIn("owner@example.com", "garage123");
        Intent walkthrough = nextStarted(login);
        // The intent from login is reused, so the walkthrough starts with whatever login passed
        // it.
        WalkthroughActivity activity = Robolectric.buildActivity(WalkthroughActivity.class, walkthrough).setup().get();
        TextView title = activity.findViewById(R.id.title);

        // Starting from page 0, three clicks reach page 3, whose title is the personalize one. The
        // fourth click leaves for MainActivity and finishes the walkthrough.
        for (int page = 1; page <= 3; page++) {
            click(activity.findViewById(R.id.next_button));
        }
        assertEquals(activity.getString(R.string.walkthrough_activity_personalize_title), title.getText().toString());
        click(activity.findViewById(R.id.next_button));

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWalkthroughKeepsItsPageWhenTheAppComesBack() throws Exception {
        Intent walkthrough = nextStarted(logIn("owner@example.com", "garage123"));
        ActivityController<WalkthroughActivity> screen = Robolectric.buildActivity(WalkthroughActivity.class, walkthrough).setup();
        click(screen.get().findViewById(R.id.next_button));
        click(screen.get().findViewById(R.id.next_button));
        // The activity is stopped and restarted without being recreated. After two clicks from
        // page 0 the pager must still be on item 2.
        screen.pause().stop().restart().start().resume();
        assertEquals(2, ((ViewPager) screen.get().findViewById(R.id.pager)).getCurrentItem());
    }
}
