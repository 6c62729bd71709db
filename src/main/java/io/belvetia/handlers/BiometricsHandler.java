/*
 * Runs a platform biometric prompt and reports how it ends. startAuth starts authentication with
 * this object as the callback, but only when the USE_BIOMETRIC permission is granted. Success and
 * error reach MainActivity only when the held context is one. Success also shows a toast, while
 * help messages and failed attempts show only toasts.
 */
package io.belvetia.handlers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import io.belvetia.ui.MainActivity;

public class BiometricsHandler extends BiometricPrompt.AuthenticationCallback {
  private static final String TAG = "BiometricsHandler";

  private Context appContext;

  public BiometricsHandler(Context appContext) {
    this.appContext = appContext;
  }

  public void startAuth(
      BiometricPrompt bioPrompt, BiometricPrompt.CryptoObject cryptoObject
  ) {
    // A new signal is made for each call and not stored, so nothing here can cancel the prompt
    // later.
    CancellationSignal cancellationSignal = new CancellationSignal();

    if (ActivityCompat
        .checkSelfPermission(appContext, Manifest.permission.USE_BIOMETRIC) !=
        PackageManager.PERMISSION_GRANTED) {
      // Without the permission, the prompt never starts and no callback fires.
      return;
    }
    // getMainExecutor delivers the callbacks on the main thread, where the toasts and the activity
    // calls run.
    bioPrompt.authenticate(cryptoObject, cancellationSignal,
        appContext.getMainExecutor(), this
    );
  }

  @Override
  public void onAuthenticationError(int errorCode, CharSequence errString) {
    Log.d(TAG, "onAuthenticationError: " + errorCode);

    // Forward the error code to the main activity
    if (this.appContext instanceof MainActivity) {
      MainActivity activity = ((MainActivity) this.appContext);
      activity.onAuthError(errorCode);
    }
  }

  @Override
  public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    Toast.makeText(appContext, "Authentication help\n"
        + helpString, Toast.LENGTH_LONG
    ).show();
  }

  @Override
  public void onAuthenticationFailed() {
    Toast.makeText(appContext, "Authentication failed.",
        Toast.LENGTH_LONG
    ).show();
  }

  @Override
  public void onAuthenticationSucceeded(
      BiometricPrompt.AuthenticationResult result) {
    if (this.appContext instanceof MainActivity) {
      MainActivity activity = ((MainActivity) this.appContext);
      activity.onAuthSuccess();
    }

    Toast.makeText(appContext,
        "Authentication succeeded.", Toast.LENGTH_LONG
    ).show();
  }
}
