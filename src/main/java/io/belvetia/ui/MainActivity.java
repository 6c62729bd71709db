package io.belvetia.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melvinia.beacon.Beacon;
import com.onesignal.OneSignal;

import io.belvetia.R;
import io.belvetia.handlers.BiometricsHandler;
import io.belvetia.listeners.OnPinCodeEnteredListener;
import io.belvetia.persistence.Persist;
import io.belvetia.service.Constants;
import io.belvetia.service.CurrentEnvironment;
import io.belvetia.ui.custom.BackHandlerFragment;
import io.belvetia.ui.custom.FingerprintDialog;
import io.belvetia.ui.fragments.MainFragment;
import io.belvetia.ui.fragments.pin.PinEntryFragment;
import io.belvetia.ui.fragments.pin.PinResetFragment;
import io.belvetia.util.BiometricUtils;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Main activity hosting the main fragment behind an optional fingerprint or pin code lock.
 */
public class MainActivity extends AppCompatActivity
        implements BackHandlerFragment.BackHandlerInterface, OnPinCodeEnteredListener {

    private static final String TAG = "MainActivity";

    /* Alias for our key in the Android Key Store */
    private static final String KEY_NAME_NOT_INVALIDATED = "key_not_invalidated";
    private static final String DEFAULT_KEY_NAME = "default_key";
    private static final String DIALOG_FRAGMENT_TAG = "fingerprintFragment";
    private static final String SECRET_MESSAGE = "placeholder_message";

    /**
     * Variables related to fingerprint.
     */
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private Cipher defaultCipher;
    private Cipher cipherNotInvalidated;

    /**
     * Fragment that gets the first chance to handle back presses.
     */
    private BackHandlerFragment visibleFragment;

    /**
     * Whether the pin code lock screen is being shown.
     */
    private boolean isPinLocked = false;

    /**
     * Setup state used when starting setup flows from this activity.
     */
    private SetupState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, which recreates saved fragments, so the environment is set
        // before any of them start.
        CurrentEnvironment.initializeEnvironment(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The tag key and its value are the same string, "g_" followed by the user id.
        OneSignal.sendTag("g_" + Persist.getUserId(), "g_" + Persist.getUserId());
        // Passing false keeps push notifications enabled.
        OneSignal.disablePush(false);

        state = Persist.getSetupState();

        new Beacon.Builder()
                .withBeaconId(Constants.MelviNia.BEACON_ID)
                .build();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Starts the setup flow for adding another controller.
     */
    public void addAnotherController() {
        // The state is read again in case the value loaded in onCreate was null.
        if (state == null) state = Persist.getSetupState();

        state.setAddingAnother(true);
        state.setCurrentStep(SetupStep.WIFI_TIPS);
        state.setAddingFromMenu(true);

        // Clears the previous device's id and blackbox code so the new controller's setup cannot
        // reuse them.
        state.deviceId = null;
        state.blackboxCode = null;

        // Must be saved before SetupActivity starts, because its onCreate reads the state from
        // Persist and picks its first page from the current step.
        Persist.saveSetupState(state);

        Intent intent = new Intent(this, SetupActivity.class);
        startActivity(intent);
    }

    /**
     * Starts the setup flow for updating the Wi-Fi credentials of a v3 device.
     */
    public void updateV3WifiCredentials(String deviceId) {
        if (state == null) state = Persist.getSetupState();

        state.setUpdatingV3WiFi(true);
        state.setCurrentStep(SetupStep.UPDATE_WIFI_V3);

        // Carried through the saved state so the Wi-Fi update pages know which device to update.
        state.deviceId = deviceId;

        Persist.saveSetupState(state);
        Intent intent = new Intent(this, SetupActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground, so the lock is applied again each time the
        // activity resumes.
        super.onResume();
        /* Launch fingerprint activity if available. */
        if (Persist.fingerprintEnabled()) {
            Log.e(TAG, "Showing fingerprint!");
            // When neither condition holds, no prompt is shown, yet the main fragment is still
            // removed below.
            if (!BiometricUtils.isBiometricPromptEnabled()
                    && BiometricUtils.isSdkVersionSupported()) {
                showFingerprintDialog();
            } else if (BiometricUtils.isBiometricPromptEnabled()) {
                showBiometricDialog();
            }
            /* Remove main fragment to prevent user from bypassing. */
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            // Only a MainFragment is removed; onAuthSuccess puts a new one back.
            if (fragment instanceof MainFragment) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } else if (Persist.pinCodeLockEnabled()) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
            // A pin screen left by this activity stays, so its count of failed tries is kept.
            if (isPinLocked && (current instanceof PinEntryFragment || current instanceof PinResetFragment)) {
                return;
            }
            // Read by onBackPressed so that back on the pin screens leaves the app instead of
            // popping the pin transaction.
            isPinLocked = true;
            PinEntryFragment pinEntryFragment = PinEntryFragment.newInstance("main", false);
            // The pin result arrives in onPinCodeSuccess, onPinCodeFailed or onPinNeedsReset.
            pinEntryFragment.onPinCodeEnteredListener = this;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, pinEntryFragment)
                    .addToBackStack("main").commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();
        }
    }

    /**
     * Reloads the main fragment.
     */
    public void reloadMain() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();
    }

    /**
     * Wraps the base context with ViewPump.
     *
     * @param newBase The context passed by the system.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Called by the BiometricsHandler when authentication succeeds.
     */
    public void onAuthSuccess() {
        // commitAllowingStateLoss is used because this callback can arrive after the state is
        // saved, when a plain commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new MainFragment()).commitAllowingStateLoss();
    }

    /**
     * Called by the BiometricsHandler when authentication fails.
     *
     * @param errorCode A constant from the BiometricPrompt API that details the error.
     */
    public void onAuthError(int errorCode) {
        // Only lockouts show a message; every error, including these, sends the task to the back.
        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT
                || errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT) {
            Toast.makeText(this, getString(R.string.main_failed_attemps), Toast.LENGTH_LONG).show();
        }
        moveTaskToBack(true);
    }

    @Override
    public void onBackPressed() {
        // The fragment set through setSelectedFragment handles back first; a true result means it
        // consumed the event.
        if (visibleFragment == null || !visibleFragment.onBackPressed()) {
            // Fragment not handling the event... doing it here
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if ((isPinLocked && fragment instanceof PinEntryFragment) ||
                    (isPinLocked && fragment instanceof PinResetFragment)) {
                // With false this has effect only when this activity is the root of its task.
                moveTaskToBack(false);
            } else if (fragment instanceof MainFragment) {
                moveTaskToBack(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void setSelectedFragment(BackHandlerFragment backHandlerFragment) {
        this.visibleFragment = backHandlerFragment;
    }

    /**
     * Pin code failed.
     */
    @Override
    public void onPinCodeFailed() {
        Log.e(TAG, "Pin code failed");
    }

    /**
     * Pin code success.
     */
    @Override
    public void onPinCodeSuccess() {
        // Cleared before the main fragment replaces the pin screen, so back no longer leaves the
        // app from here.
        isPinLocked = false;
        Log.e(TAG, "Pin code success");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new MainFragment()).commit();
    }

    /**
     * User must reset pin code.
     */
    @Override
    public void onPinNeedsReset(String pinCode) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, PinResetFragment.newInstance(pinCode)).commit();
    }

    /**
     * Sets up the key store, key generator and ciphers, checks the lock screen and enrolled
     * fingerprints, and creates the keys.
     *
     * @return {@code true} if everything was initialized successfully.
     */
    private boolean initFingerprint() {
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to get an instance of KeyStore");
            return false;
        }
        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to get an instance of KeyGenerator");
            return false;
        }
        try {
            // Both ciphers use AES/CBC/PKCS7, the same block mode and padding authorized in
            // createKey; a mismatch makes cipher.init fail.
            defaultCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipherNotInvalidated = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to get an instance of Cipher");
            return false;
        }

        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

        // Keys that require user authentication need a secure lock screen, so this check comes
        // before createKey.
        if (!keyguardManager.isKeyguardSecure()) {
            // Show a message that the user hasn't set up a lock screen.
            Toast.makeText(this,
                    getString(R.string.main_lock_screen) + getString(R.string.settings_fingerprint_error_keyguard_disabled_desc2),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (!fingerprintManager.hasEnrolledFingerprints()) {
            // The user has to enroll a fingerprint first.
            Toast.makeText(this, getString(R.string.main_settings_security),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // Every call generates both keys again, replacing any entry with the same alias.
        createKey(DEFAULT_KEY_NAME, true);
        createKey(KEY_NAME_NOT_INVALIDATED, false);
        return true;
    }

    /**
     * Initialize the {@link Cipher} instance for encryption with the key stored under the given
     * alias.
     *
     * @return {@code true} if initialization is successful, {@code false} otherwise, e.g. if the
     * key has been permanently invalidated.
     */
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            // The AndroidKeyStore instance has to be loaded, with a null parameter, before entries
            // can be read.
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            // Every exception, whether listed or not, ends in false; these checks only decide
            // which one prints a stack trace.
            if (e instanceof KeyPermanentlyInvalidatedException) {
                e.printStackTrace();
                return false;
            } else if (e instanceof KeyStoreException
                    || e instanceof CertificateException
                    || e instanceof UnrecoverableKeyException
                    || e instanceof IOException
                    || e instanceof NoSuchAlgorithmException
                    || e instanceof InvalidKeyException) {
                return false;
            }
        }
        return false;
    }

    /**
     * Tries to encrypt some data with the generated key.
     */
    private void tryEncrypt(Cipher cipher) {
        try {
            // With a key that requires authentication, this succeeds only on a cipher unlocked by
            // a successful fingerprint or biometric check.
            cipher.doFinal(SECRET_MESSAGE.getBytes());
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            Toast.makeText(this, getString(R.string.main_failed_encrypt) + " "
                    + getString(R.string.main_retry_purchase), Toast.LENGTH_LONG).show();
            Log.e(TAG, "Failed to encrypt the data with the generated key." + e.getMessage());
        }
    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated.
     *
     * @param keyName                          the name of the key to be created
     * @param invalidatedByBiometricEnrollment whether the key is invalidated when a new biometric
     *                                         is enrolled (applied from API 24 on).
     */
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        try {
            mKeyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate to authorize every use of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // Invalidation on biometric enrollment can only be configured from API 24 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Below API 24 the setter does not exist, so the flag is silently ignored there.
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }

            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | CertificateException | IOException e) {
            // Key store failures are rethrown unchecked, so they propagate out of initFingerprint
            // instead of making it return false.
            throw new RuntimeException(e);
        }
    }

    /**
     * Show the fingerprint dialog.
     */
    private void showFingerprintDialog() {
        // Uses the key that is not invalidated by new enrollments, so adding a fingerprint does
        // not make unlock fail.
        if (initFingerprint() && initCipher(cipherNotInvalidated, KEY_NAME_NOT_INVALIDATED)) {
            FingerprintDialog fragment = new FingerprintDialog();
            // The cipher is only usable for encryption after the dialog authenticates the user.
            fragment.setCryptoObject(new FingerprintManager.CryptoObject(cipherNotInvalidated));
            fragment.setStage(FingerprintDialog.Stage.FINGERPRINT);
            fragment.show(getSupportFragmentManager(), DIALOG_FRAGMENT_TAG);
        }
    }

    /**
     * Show biometric dialog for Android P or higher.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private void showBiometricDialog() {
        if (initFingerprint()) {
            Log.e(TAG, "Showing BiometricDialog!");
            if (initCipher(cipherNotInvalidated, KEY_NAME_NOT_INVALIDATED)) {
                Log.e(TAG, "Showing BiometricDialog!");
                BiometricPrompt.CryptoObject crypto = new BiometricPrompt.CryptoObject(cipherNotInvalidated);
                BiometricsHandler biometricHandler = new BiometricsHandler(this);

                BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(this)
                        .setDescription("")
                        .setTitle(getString(R.string.fingerprint_unlock_title))
                        .setSubtitle(getString(R.string.fingerprint_unlock_confirm))
                        .setNegativeButton(getString(R.string.fingerprint_unlock_cancel),
                                getMainExecutor(), (dialogInterface, i) ->
                                        // User clicked on the negative button
                                        moveTaskToBack(true)
                        )
                        .build();
                // The outcome comes back through onAuthSuccess or onAuthError.
                biometricHandler.startAuth(biometricPrompt, crypto);
            }
        }
    }
}
