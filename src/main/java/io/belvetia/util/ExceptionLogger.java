/*
 * Reports a throwable to Crashlytics only in the production environment, and always writes it to
 * logcat and prints its stack trace.
 */
package io.belvetia.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.belvetia.service.CurrentEnvironment;

public class ExceptionLogger {

    private static final String TAG = "ExceptionLogger";

    public static void logException(Throwable t) {
        logException(t, null, null);
    }

    /**
     * With a message, the log tag becomes "ExceptionLogger:" plus tag; without one, the
     * throwable's message is logged, shown as "null" if absent.
     */
    public static void logException(Throwable t, String tag, String msg) {
        if (CurrentEnvironment.isProduction()) {
            FirebaseCrashlytics.getInstance().recordException(t);
        }
        if (msg != null) {
            Log.e(TAG + ":" + tag, msg);
        } else {
            Log.e(TAG, String.valueOf(t.getMessage()));
        }
        t.printStackTrace();
    }
}
