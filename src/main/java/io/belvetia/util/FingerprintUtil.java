/*
 * Runs one fingerprint authentication through FingerprintManager and mirrors its progress in a
 * given icon and status text. startListening begins a scan with a fresh CancellationSignal and
 * shows the hint. The framework then calls back here: help and failed touches show a red message
 * that returns to the hint after ERROR_TIMEOUT_MILLIS, while success and fatal errors reach the
 * Callback after a delay. stopListening cancels the scan and sets selfCancelled so the error this
 * causes is neither shown nor reported.
 */
package io.belvetia.util;

import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Listens for a fingerprint for a dialog, showing progress in its icon and status text, and
 * reports the outcome to the Callback.
 */
public class FingerprintUtil extends FingerprintManager.AuthenticationCallback {

    /**
     * A failed touch stays red for 1600 ms before the hint returns, and a fatal error calls
     * onError 1600 ms after its message appears.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    /**
     * The success color shows for 1300 ms before onAuthenticated is called.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1300;

    private static final int HINT_COLOR = Color.GRAY;
    private static final int ERROR_COLOR = Color.RED;
    private static final int SUCCESS_COLOR = Color.rgb(0x12, 0xB7, 0xE2);

    private final FingerprintManager fingerprintManager;
    private final ImageView icon;
    private final TextView statusText;
    private final Callback callback;
    /**
     * A new signal is made on each startListening because a cancelled CancellationSignal stays
     * cancelled.
     */
    private CancellationSignal cancellationSignal;

    /**
     * Set while stopListening cancels, so the cancel error it causes is not shown.
     */
    private boolean selfCancelled;

    public FingerprintUtil(FingerprintManager fingerprintManager, ImageView icon, TextView statusText,
                           Callback callback) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.statusText = statusText;
        this.callback = callback;
    }

    /**
     * Does nothing without fingerprint hardware or an enrolled fingerprint.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()
                || !fingerprintManager.hasEnrolledFingerprints()) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        // Reset so that errors from this new scan are shown even after an earlier stopListening.
        selfCancelled = false;
        // With flags 0 and a null handler, the callbacks arrive on the main thread, which the view
        // updates here depend on.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        showHint();
    }

    public void stopListening() {
        // Calling this twice, or before any scan, does nothing because the signal is cleared after
        // the first cancel.
        if (cancellationSignal != null) {
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Every error after stopListening is ignored until the next startListening, not only the
        // one the cancel caused.
        if (!selfCancelled) {
            showError(errString);
            // onError is posted on the icon, so removeCallbacks on statusText does not remove it.
            icon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            }, ERROR_TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showError("Fingerprint not recognized. Try again.");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Removing the pending reset keeps the success text from being replaced by the hint.
        statusText.removeCallbacks(resetStatusRunnable);
        icon.setColorFilter(SUCCESS_COLOR);
        statusText.setTextColor(SUCCESS_COLOR);
        statusText.setText("Fingerprint recognized");
        // This runnable is not removed by stopListening, so onAuthenticated still runs if the scan
        // is stopped during the delay.
        icon.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    private void showHint() {
        icon.clearColorFilter();
        statusText.setTextColor(HINT_COLOR);
        statusText.setText("Touch sensor");
    }

    /**
     * The message stays for ERROR_TIMEOUT_MILLIS, then the hint comes back.
     */
    private void showError(CharSequence error) {
        icon.setColorFilter(ERROR_COLOR);
        statusText.setText(error);
        statusText.setTextColor(ERROR_COLOR);
        // Removing before posting restarts the window on each error: errors at 0 ms and 1000 ms
        // bring the hint back at 2600 ms, not 1600 ms.
        statusText.removeCallbacks(resetStatusRunnable);
        statusText.postDelayed(resetStatusRunnable, ERROR_TIMEOUT_MILLIS);
    }

    /**
     * Kept in one field so removeCallbacks can match the same instance that was posted.
     */
    private final Runnable resetStatusRunnable = new Runnable() {
        @Override
        public void run() {
            showHint();
        }
    };

    /**
     * onAuthenticated follows a success after SUCCESS_DELAY_MILLIS; onError follows an
     * unsuppressed fatal error after ERROR_TIMEOUT_MILLIS.
     */
    public interface Callback {

        void onAuthenticated();

        void onError();
    }
}
