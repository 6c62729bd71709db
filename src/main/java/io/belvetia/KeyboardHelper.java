package io.belvetia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * App-wide helpers for screens: hiding the soft keyboard, the version label, and the activity in
 * front.
 */
public class KeyboardHelper {

    private static WeakReference<FragmentActivity> currentActivity = new WeakReference<>(null);

    /**
     * Follows the activity in front from now on; the application calls it as it starts.
     */
    static void follow(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                track(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                track(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }

    private static void track(Activity activity) {
        if (activity instanceof FragmentActivity) {
            currentActivity = new WeakReference<>((FragmentActivity) activity);
        }
    }

    /**
     * The activity last created or resumed, or null when none is alive.
     */
    public static FragmentActivity getActivity() {
        return currentActivity.get();
    }

    public static void dismissKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * The version name, for example "2.4.1". Empty when the package has none.
     */
    public static String getVersionInfo() {
        Context context = App.getContext();
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
