/*
 * Lets the user turn fingerprint unlock on or off; turning it on creates a keystore key and starts
 * an authentication with a cipher that uses it. The enable button asks for USE_FINGERPRINT or
 * USE_BIOMETRIC, chosen by the BiometricUtils flags and the SDK level. The grant arrives in
 * onRequestPermissionsResult, which saves the setting and calls generateKey before cipherInit,
 * because cipherInit reads the keyStore that generateKey sets. The cipher then goes to
 * FingerprintHandler or BiometricsHandler, using the manager or prompt that onCreate built under
 * the same conditions.
 */
package io.belvetia.ui.fragments.settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.handlers.BiometricsHandler;
import io.belvetia.handlers.FingerprintHandler;
import io.belvetia.models.Settings;
import io.belvetia.persistence.Persist;
import io.belvetia.util.BiometricUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerprintFragment extends Fragment {

  private static final String TAG = "Fingerprint";
  /**
   * Lets onRequestPermissionsResult ignore results for other requests; both permission variants
   * use this code.
   */
  private static final int FINGERPRINT_PERMISSION_REQUEST_CODE = 105;

  /**
   * Alias under which generateKey stores the AES key and cipherInit fetches it.
   */
  private static final String FINGERPRINT_KEY_NAME = "garageio_fingerprint_key";
  private KeyStore keyStore;
  private Cipher cipher;
  private FingerprintManager fingerprintManager;
  private BiometricPrompt biometricPrompt;

  @BindView(R.id.instructions)
  TextView instructions;
  @BindView(R.id.enable_button)
  Button enableButton;
  @BindView(R.id.disable_button)
  Button disableButton;

  private Settings settings;

  /**
   * The Settings object is kept by reference, so enableFingerprint changes the caller's object as
   * well as saving it.
   */
  public static FingerprintFragment newInstance(Settings settings) {
    FingerprintFragment fragment = new FingerprintFragment();
    fragment.settings = settings;
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A screen the system rebuilt has no settings handed in: it reads them as SettingsFragment does.
    if (settings == null) {
      settings = Settings.cached(getActivity());
    }

    // The two branches exclude each other on isBiometricPromptEnabled. On a device matching
    // neither, both fields stay null, and the enable click and the auth start do nothing, since
    // they test the same conditions.
    if (!BiometricUtils.isBiometricPromptEnabled()
        && BiometricUtils.isSdkVersionSupported()
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      fingerprintManager =
          (FingerprintManager) Objects.requireNonNull(getActivity()).getSystemService(Context.FINGERPRINT_SERVICE);
    }
    if (BiometricUtils.isBiometricPromptEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // The prompt's negative button only logs, and its callback runs on the main executor.
      biometricPrompt =
          new BiometricPrompt.Builder(getContext())
              .setDescription("")
              .setTitle(getString(R.string.fingerprint_unlock_title))
              .setSubtitle(getString(R.string.fingerprint_unlock_confirm))
              .setNegativeButton(
                  getString(R.string.fingerprint_unlock_cancel), Objects.requireNonNull(getContext()).getMainExecutor(), (dialog, which) -> Log.i(TAG, "Cancel button clicked"))
              .build();
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view =
        inflater.inflate(R.layout.fragment_fingerprint, container, /* attachToRoot= */ false);
    ButterKnife.bind(this, view);

    initUi();

    return view;
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    // Only the first result is checked because a single permission is requested; an empty array,
    // as when the request is interrupted, leaves everything unchanged.
    if (requestCode == FINGERPRINT_PERMISSION_REQUEST_CODE && grantResults.length > 0
        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
      Log.e(TAG, "Fingerprint access authorized");
      // The setting is saved and the buttons swapped before any key work. A failed key generation
      // turns them back off; they stay on even if cipherInit later returns false.
      enableFingerprint(true);
      try {
        generateKey();
      } catch (RuntimeException e) {
        Log.e(TAG, "Fingerprint key generation failed", e);
        enableFingerprint(false);
        return;
      }
      // A false result, meaning the key was permanently invalidated, skips authentication without
      // raising an error.
      if (cipherInit()) {
        if (!BiometricUtils.isBiometricPromptEnabled()
            && BiometricUtils.isSdkVersionSupported()
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // The CryptoObject ties the authentication to this cipher, whose key requires the user
          // to authenticate before use.
          final FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
          new FingerprintHandler(getActivity()).startAuth(fingerprintManager, cryptoObject);
        } else if (BiometricUtils.isBiometricPromptEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          final BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
          new BiometricsHandler(getActivity()).startAuth(biometricPrompt, cryptoObject);
        }
      }
    }
  }

  @OnClick(R.id.close_button)
  void onCloseButtonClicked() {
    getFragmentManager().popBackStack();
  }

  @OnClick(R.id.enable_button)
  void onEnableButtonClicked() {
    // Asks for the permission that matches the path onRequestPermissionsResult will take. Enabling
    // is left to that callback, so a denial changes nothing.
    if (!BiometricUtils.isBiometricPromptEnabled()
      && BiometricUtils.isSdkVersionSupported()
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT}, FINGERPRINT_PERMISSION_REQUEST_CODE);
    } else if (BiometricUtils.isBiometricPromptEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      requestPermissions(new String[]{Manifest.permission.USE_BIOMETRIC}, FINGERPRINT_PERMISSION_REQUEST_CODE);
    }
  }

  @OnClick(R.id.disable_button)
  void onDisableButtonClicked() {
    // Disabling needs no permission, and this fragment deletes no key from the keystore.
    enableFingerprint(false);
  }

  private void initUi() {
    // Missing hardware hides both buttons whatever the saved flag says; otherwise exactly one
    // shows: enable when the flag is off, disable when it is on.
    if (!BiometricUtils.isHardwareSupported(getContext())) {

      Resources resources = Objects.requireNonNull(getActivity()).getResources();
      instructions.setText(resources.getString(R.string.fingerprint_instructions_unavailable));

      enableButton.setVisibility(View.GONE);
      disableButton.setVisibility(View.GONE);

    } else if (settings.fingerprint_enabled) {
      enableButton.setVisibility(View.GONE);
      disableButton.setVisibility(View.VISIBLE);

    } else {
      enableButton.setVisibility(View.VISIBLE);
      disableButton.setVisibility(View.GONE);
    }
  }

  private void enableFingerprint(boolean b) {
    // Persist and Settings both receive the flag before initUi swaps the buttons to match.
    settings.fingerprint_enabled = b;
    Persist.enableFingerprint(settings.fingerprint_enabled);
    Settings.save(getActivity(), settings);
    initUi();
  }

  protected void generateKey() {
    try {
      keyStore = KeyStore.getInstance("AndroidKeyStore");
    } catch (Exception e) {
      e.printStackTrace();
    }

    KeyGenerator keyGenerator;
    try {
      keyGenerator =
          KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
    } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
      // Checked failures are rethrown unchecked so onRequestPermissionsResult can catch
      // RuntimeException and turn the setting back off.
      throw new RuntimeException("Failed to get KeyGenerator instance", e);
    }

    try {
      // Loading with a null stream initialises the AndroidKeyStore, which has no file to read,
      // before the key is generated into it.
      keyStore.load(/* InputStream= */ null);
      // The key is AES for encrypt and decrypt, in CBC mode with PKCS7 padding, matching the
      // transformation cipherInit builds. Requiring user authentication means the key can be used
      // only after a fingerprint or biometric check.
      keyGenerator.init(
          new KeyGenParameterSpec.Builder(
                  FINGERPRINT_KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
              .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
              .setUserAuthenticationRequired(true)
              .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
              .build());
      keyGenerator.generateKey();
    } catch (NoSuchAlgorithmException
        | InvalidAlgorithmParameterException
        | CertificateException
        | IOException exc) {
      throw new RuntimeException(exc);
    }
  }

  public boolean cipherInit() {
    try {
      cipher =
          Cipher.getInstance(
              KeyProperties.KEY_ALGORITHM_AES
                  + "/"
                  + KeyProperties.BLOCK_MODE_CBC
                  + "/"
                  + KeyProperties.ENCRYPTION_PADDING_PKCS7);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw new RuntimeException("Failed to get Cipher", e);
    }

    try {
      keyStore.load(/* InputStream= */ null);
      // keyStore is the field that generateKey sets, so generateKey must run first on this
      // instance.
      SecretKey key = (SecretKey) keyStore.getKey(FINGERPRINT_KEY_NAME, /* password */ null);
      // In ENCRYPT_MODE the cipher picks its own IV; no IV is supplied or stored here.
      cipher.init(Cipher.ENCRYPT_MODE, key);
      return true;
    } catch (KeyPermanentlyInvalidatedException e) {
      return false;
    } catch (KeyStoreException
        | CertificateException
        | UnrecoverableKeyException
        | IOException
        | NoSuchAlgorithmException
        | InvalidKeyException e) {
      throw new RuntimeException("Failed to init Cipher", e);
    }
  }
}
