package com.drarevel.blinkup;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Sets up a device over BlinkUp: an enrol token is acquired from the BlinkUp cloud, then the
 * network settings and token are flashed on the screen for the device to read, and the device
 * later claims the token, which getTokenStatus polls for.
 *
 * STAND-IN: the screen flash is a device interaction that cannot run here. The flash below is a
 * plain stand-in that shows nothing and reports the flash as completed at once, as the flashing
 * screen would on success; showLegacyMode, setFullScreenBrightness and countdownSeconds only shape
 * the real flash and are kept but unused. Token acquire and status polling are real and go through
 * ImpController to the BlinkUp cloud at BLINKUP_URL.
 */
public class BlinkupController {

    private static final String TAG = "BlinkupController";

    /**
     * The system property that holds the BlinkUp cloud's base URL; by default a stand-in on this
     * machine.
     */
    public static final String BLINKUP_URL = "belvetia.blinkup.url";

    static final int BLINKUP_REQUEST_CODE = 0xB1;
    static final int CLEAR_REQUEST_CODE = 0xB2;

    private static BlinkupController instance;

    public boolean showLegacyMode = true;
    public boolean setFullScreenBrightness = true;
    /**
     * Started once a setup flash has completed.
     */
    public Intent intentBlinkupComplete;
    public int countdownSeconds = 3;

    private final ImpController impController;

    private BlinkupController() {
        impController = new ImpController(blinkUpUrl());
    }

    public static synchronized BlinkupController getInstance() {
        if (instance == null) {
            instance = new BlinkupController();
        }
        return instance;
    }

    /**
     * Flashes the SSID and password with a new setup token.
     */
    public void setupDevice(final Activity activity, final String ssid, final String password, String apiKey,
                            final ServerErrorHandler errorHandler) {
        acquireToken(apiKey, errorHandler, new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Flash (stand-in): network " + ssid + ", token " + impController.setupToken);
                flash(activity, BLINKUP_REQUEST_CODE);
            }
        });
    }

    /**
     * Flashes a WPS PIN with a new setup token.
     */
    public void setupDevice(final Activity activity, final String wpsPin, String apiKey,
                            final ServerErrorHandler errorHandler) {
        acquireToken(apiKey, errorHandler, new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Flash (stand-in): WPS, token " + impController.setupToken);
                flash(activity, BLINKUP_REQUEST_CODE);
            }
        });
    }

    /**
     * Flashes the instruction to clear the device's wireless settings. No token is needed.
     */
    public void clearDevice(Activity activity) {
        Log.i(TAG, "Flash (stand-in): clear device");
        flash(activity, CLEAR_REQUEST_CODE);
    }

    /**
     * Hosts pass every activity result here. A completed setup flash starts intentBlinkupComplete.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == BLINKUP_REQUEST_CODE && resultCode == Activity.RESULT_OK
                && intentBlinkupComplete != null) {
            activity.startActivity(intentBlinkupComplete);
        }
    }

    /**
     * Polls the last acquired token until a device claims it, for up to 60 seconds.
     */
    public void getTokenStatus(TokenStatusCallback callback) {
        impController.getTokenStatus(callback);
    }

    public void cancelTokenStatusPolling() {
        impController.cancelTokenStatusPolling();
    }

    private static String blinkUpUrl() {
        return System.getProperty(BLINKUP_URL, "http://127.0.0.1:8092/");
    }

    private void acquireToken(String apiKey, final ServerErrorHandler errorHandler, final Runnable onAcquired) {
        // The setting is read for each setup, so a changed address is followed.
        impController.setBaseUrl(blinkUpUrl());
        impController.acquireEnrollToken(apiKey, new TokenAcquireCallback() {
            @Override
            public void onSuccess(String planId, String tokenId) {
                // The plan is kept so that later setups by this user stay in the same plan.
                impController.planID = planId;
                onAcquired.run();
            }

            @Override
            public void onError(String errorMessage) {
                errorHandler.onError(errorMessage);
            }
        });
    }

    /**
     * Stand-in for the flashing screen: it reports success at once, as the screen's result would.
     */
    private void flash(Activity activity, int requestCode) {
        handleActivityResult(activity, requestCode, Activity.RESULT_OK, null);
    }
}
