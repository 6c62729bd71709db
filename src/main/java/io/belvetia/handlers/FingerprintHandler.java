/*
 * Starts a fingerprint check on FingerprintManager and receives its outcome as that manager's
 * AuthenticationCallback. startAuth does nothing unless USE_FINGERPRINT is granted. Otherwise it
 * passes this handler as the callback, and each result is shown as a long toast. Nothing here acts
 * on success beyond the message.
 */
package io.belvetia.handlers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

/**
 * Callback for a FingerprintManager authentication; each outcome is shown as a toast.
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
  private static final String TAG = "FingerprintHandler";

  private Context appContext;

  public FingerprintHandler(Context appContext) {
    this.appContext = appContext;
  }

  public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
    // A fresh signal is made on each call and is not kept once startAuth returns.
    CancellationSignal cancellationSignal = new CancellationSignal();

    if (ActivityCompat
        .checkSelfPermission(appContext, Manifest.permission.USE_FINGERPRINT) !=
        PackageManager.PERMISSION_GRANTED) {
      // Without the permission it returns silently and no callback fires.
      return;
    }
    // Flags are 0, and a null handler has the callbacks delivered on the main looper, where toasts
    // can be shown.
    manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
  }

  @Override
  public void onAuthenticationError(int errorCode, CharSequence errString) {
    Log.d(TAG, "onAuthenticationError: " + errorCode);
    // An error ends this authentication. Only the code is logged, while the user sees the system's
    // message.
    Toast.makeText(appContext, "Authentication error\n" + errString, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    Toast.makeText(appContext, "Authentication help\n" + helpString, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onAuthenticationFailed() {
    // Called for a finger that was read but not recognised. The sensor keeps listening, so success
    // or error can still follow.
    Toast.makeText(appContext, "Authentication failed.", Toast.LENGTH_LONG).show();
  }

  @Override
  public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
    Toast.makeText(appContext, "Authentication succeeded.", Toast.LENGTH_LONG).show();
  }
}
