/*
 * Tests turning on fingerprint unlock and the lock it puts on the main screen when the app
 * resumes. Before each test the phone is set up with a keystore provider, the biometric
 * permission, fingerprint hardware with one enrolled finger, and a secure keyguard; the provider
 * is removed again afterwards. The helpers build on each other: fingerprintScreen opens the
 * setting, turnOn taps Enable and waits for the prompt, and locked answers that prompt, then
 * cycles the activity through pause and resume until a new prompt appears.
 */
package io.belvetia.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.ListView;

import io.belvetia.R;
import io.belvetia.persistence.Persist;
import io.belvetia.ui.fragments.MainFragment;
import io.belvetia.ui.fragments.settings.FingerprintFragment;

import java.security.Security;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.AndroidKeyStore;

/**
 * Fingerprint unlock: turned on in Settings, then asked for as the main screen resumes. The phone
 * has a reader with an enrolled finger and a screen lock; the readings come through Robolectric's
 * biometric prompt, as on SDK 35 the app uses the system prompt.
 */
public class FingerprintTest extends MainScreenTest {

    @Before
    public void phone() {
        // Registers the stub keystore for the test. After the test it is removed by the name
        // "AndroidKeyStore".
        Security.addProvider(new AndroidKeyStore());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    @After
    public void removeKeyStore() {
        Security.removeProvider("AndroidKeyStore");
    }

    /** Taps the biometric row in Settings. */
    static MainActivity fingerprintScreen() throws InterruptedException {
        MainActivity activity = ownersDoors();
        ListView list = SettingsTest.settings(activity);
        // The biometric row is found by its label text, not by a fixed position.
        SettingsTest.tapRow(list, SettingsTest.row(list, activity.getString(R.string.settings_security_biometric)));
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FingerprintFragment);
        return activity;
    }

    /** Taps the biometric row in Settings and Enable, up to the test reading it asks for. */
    static MainActivity turnOn() throws InterruptedException {
        MainActivity activity = fingerprintScreen();
        click(activity.findViewById(R.id.enable_button));
        await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        return activity;
    }

    @Test
    public void turningOnTakesATestReading() throws Exception {
        turnOn();
        // The setting is already saved while the test reading is still waiting to be answered.
        assertTrue(Persist.fingerprintEnabled());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(() -> "Authentication succeeded.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRotationOnTheFingerprintScreenGoesBackToTheDoors() throws Exception {
        fingerprintScreen();
        MainActivity rotated = (MainActivity) opened.get(opened.size() - 1).recreate().get();
        ShadowLooper.idleMainLooper();
        assertTrue(SettingsTest.screen(rotated) instanceof MainFragment);
    }

    /** Turns fingerprint unlock on, then leaves the app and comes back to it. */
    static MainActivity locked() throws InterruptedException {
        MainActivity activity = turnOn();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(() -> pager(activity) != null);
        // Clearing the answered prompt means the wait below only passes for the prompt that
        // resuming opens.
        ShadowBiometricPrompt.reset();
        // Drives the last opened activity through leaving and returning to the app.
        opened.get(opened.size() - 1).pause().stop().restart().start().resume();
        await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        return activity;
    }

    @Test
    public void resumingAsksForTheFingerAndAReadingUnlocks() throws Exception {
        MainActivity activity = locked();
        // The doors pager is absent while the lock asks for a finger.
        assertNull(pager(activity));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(() -> pager(activity) != null);
    }

    @Test
    public void aFailedReadingShowsItsError() throws Exception {
        MainActivity activity = locked();
        ShadowBiometricPrompt.failCurrentSessionOnce();
        await(() -> "Authentication failed.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed reading shows its toast and leaves the doors hidden.
        assertNull(pager(activity));
    }
}
