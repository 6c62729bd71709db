package com.melvinia.beacon.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinia.beacon.Beacon;
import com.melvinia.beacon.BeaconInitProvider;

import beacon.koin.KoinInitializer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.koin.core.KoinApplication;
import org.robolectric.Robolectric;

import stubs.HelpApi;

/** The help as the app opens it, against the help API stand-in started for each test. */
public abstract class HelpApiTest {

    protected HelpApi api;

    @Before
    public void startApi() throws Exception {
        api = new HelpApi(8093);
        resetHelp();
    }

    /** A fresh help component for this test's application, as a new process would have. */
    static void resetHelp() throws Exception {
        Field koin = KoinInitializer.class.getDeclaredField("koinApplication");
        koin.setAccessible(true);
        if (koin.get(null) != null) {
            // Its modules are shared: closing it drops the singletons made for the last one.
            ((KoinApplication) koin.get(null)).close();
        }
        koin.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** The help component as the app sets it up, for this email (null: a visitor). */
    static void startHelp(String email) {
        Robolectric.setupContentProvider(BeaconInitProvider.class, "io.belvetia.beacon-init");
        new Beacon.Builder().withBeaconId("belvetia-beacon").build();
        if (email == null) Beacon.logout(); else Beacon.identify(email);
    }

    static BeaconActivity openHelp(String email) throws InterruptedException {
        startHelp(email);
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        BeaconActivity.open(settings);
        BeaconActivity help = Robolectric.buildActivity(BeaconActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        await(() -> help.findViewById(R.id.homeAsk).getVisibility() == View.VISIBLE || ((RecyclerView) help.findViewById(R.id.homeArticles)).getAdapter().getItemCount() > 1);
        return help;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
