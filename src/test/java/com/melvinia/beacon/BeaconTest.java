/*
 * Robolectric tests of the component's public entry points, each checked through the datastore the
 * injector hands out. They cover building with a beacon id, identifying and logging out, and
 * opening the help screen. Every test first starts the init provider and empties the datastore, so
 * datastore state does not carry from one test to the next.
 */
package com.melvinia.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import beacon.koin.KoinInjector;
import com.melvinia.beacon.internal.core.model.BeaconConfigApi;
import com.melvinia.beacon.internal.core.model.DisplayConfigApi;
import com.melvinia.beacon.internal.core.model.DocsConfigApi;
import com.melvinia.beacon.internal.core.model.MessagingConfigApi;
import com.melvinia.beacon.ui.BeaconActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /**
     * Android creates the manifest's content providers when the app starts; Robolectric doesn't.
     * The component lives as long as the process, so each test starts from a cleared datastore.
     */
    @Before
    public void startComponent() {
        Robolectric.setupContentProvider(BeaconInitProvider.class, "io.belvetia.beacon-init");
        datastore().clear();
    }

    private BeaconDatastore datastore() {
        // Looked up through the injector on every call rather than held in a field, so each
        // assertion reads the datastore bound at that moment.
        return KoinInjector.get(BeaconDatastore.class, null, null);
    }

    @Test
    public void buildStoresTheBeaconId() {
        new Beacon.Builder().withBeaconId("beacon-1").build();

        assertEquals("beacon-1", datastore().getBeaconId());
    }

    @Test
    public void anotherBeaconIdDropsTheStoredConfigAndTheSameKeepsIt() {
        new Beacon.Builder().withBeaconId("beacon-1").build();
        // The config's id matches the built beacon and is stored directly, so the test controls
        // what the datastore holds.
        BeaconConfigApi config = new BeaconConfigApi("beacon-1", "Belvetia", new DisplayConfigApi(),
                true, true, new MessagingConfigApi(), new DocsConfigApi());
        datastore().setRawConfig(config);

        // Rebuilding with beacon-1 keeps the stored config valid, while building with beacon-2
        // then makes it invalid.
        new Beacon.Builder().withBeaconId("beacon-1").build();
        assertTrue(datastore().getRawConfig().isValid());

        new Beacon.Builder().withBeaconId("beacon-2").build();
        assertFalse(datastore().getRawConfig().isValid());
    }

    @Test
    public void identifyThenLogout() {
        // Read before identify so the test can show that logout replaces the install id, not just
        // the email.
        String installId = datastore().getInstallId();

        Beacon.identify("owner@example.com");
        assertTrue(datastore().userHasEmail());
        assertEquals("owner@example.com", datastore().getEmail());
        assertFalse(datastore().isVisitor());

        Beacon.logout();
        assertFalse(datastore().userHasEmail());
        assertTrue(datastore().isVisitor());
        assertNotEquals(installId, datastore().getInstallId());
    }

    @Test
    public void identifyIgnoresAnInvalidEmail() {
        // A string with no @ leaves no email stored, and identify does not throw for it.
        Beacon.identify("not an email");

        assertFalse(datastore().userHasEmail());
    }

    @Test
    public void openStartsTheHelpScreen() {
        // open starts an intent from the host, which Robolectric records without launching. The
        // test therefore builds BeaconActivity from that intent and checks it is not finishing
        // after setup.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        BeaconActivity.open(host);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(BeaconActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(BeaconActivity.class, started).setup().get().isFinishing());
    }
}
