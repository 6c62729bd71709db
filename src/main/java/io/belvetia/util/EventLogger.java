/*
 * Sends named analytics events to Firebase Analytics through one lazily created shared instance.
 * Each track method builds a fresh Bundle, adds a boolean "success" parameter where the event has
 * an outcome, and logs it under a fixed event name. getInstance must be called first, and only the
 * context passed on that first call is used.
 */
package io.belvetia.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {

    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static EventLogger sharedInstance;

    /**
     * Set by the constructor and read by every track method.
     */
    private static FirebaseAnalytics firebaseInstance;

    private EventLogger(Context context) {
        firebaseInstance = FirebaseAnalytics.getInstance(context);
    }

    public static EventLogger getInstance(Context context) {
        if (sharedInstance == null)
            sharedInstance = new EventLogger(context);

        return sharedInstance;
    }

    /**
     * The argument is sent as the "success" parameter; the same pattern serves the password reset,
     * door open and door close events.
     */
    public void trackLogin(boolean trace) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", trace);
        firebaseInstance.logEvent("user_login", bundle);
    }

    /**
     * Events without an outcome are logged with an empty bundle.
     */
    public void trackLoginNoEmail() {
        Bundle bundle = new Bundle();
        firebaseInstance.logEvent("user_login_no_email", bundle);
    }

    public void trackLoginNoPassword() {
        Bundle bundle = new Bundle();
        firebaseInstance.logEvent("user_login_no_password", bundle);
    }

    public void trackLogout() {
        Bundle bundle = new Bundle();
        firebaseInstance.logEvent("user_logout", bundle);
    }

    public void trackPasswordReset(boolean trace) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", trace);
        firebaseInstance.logEvent("user_password_reset", bundle);
    }

    public void trackOpenDoor(boolean trace) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", trace);
        firebaseInstance.logEvent("user_swipe_door_open", bundle);
    }

    public void trackCloseDoor(boolean trace) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", trace);
        firebaseInstance.logEvent("user_swipe_door_close", bundle);
    }
}
