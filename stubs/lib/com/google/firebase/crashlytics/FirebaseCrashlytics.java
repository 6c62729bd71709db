// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics 18.4.3).
// The real one is served, but its getInstance() needs the default FirebaseApp, which only
// google-services configuration sets up; here it throws IllegalStateException, under Robolectric
// too. This one keeps what it is given and sends nothing. Only the members the app calls.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private String userId;
    private final List<Throwable> recordedExceptions = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
    }
}
