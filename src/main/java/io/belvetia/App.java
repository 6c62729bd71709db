package io.belvetia;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context for the helpers that have none of their own.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        KeyboardHelper.follow(this);
    }

    public static Context getContext() {
        return context;
    }
}
