package io.belvetia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class BiometricUtils {

    /**
     * BiometricPrompt is used from Android 9 (API 28) on.
     */
    public static boolean isBiometricPromptEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Fingerprint authentication needs Android 6 (API 23) or higher.
     */
    public static boolean isSdkVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isHardwareSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }
}
