// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics 21.3.0). The
// real one is served, but without google-services configuration and Play services it stalls the
// main thread for about 30 seconds on its first event under Robolectric. This one only logs the
// events. Only the members the app calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", name + " " + params);
    }
}
