/*
 * Checks the API client against a stub cloud that runs for each test. The environment's cloud URL
 * property is set to the stub's address before the environment is initialised. The login helper
 * stores the token and user id in Persist before returning, so a sync made afterwards goes out
 * with whatever the login produced. When the password is wrong, that is no token at all.
 */
package io.belvetia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.belvetia.App;
import io.belvetia.models.Device;
import io.belvetia.persistence.Persist;
import io.belvetia.service.response.LoginResponse;
import io.belvetia.service.response.SyncResponse;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.CloudApi;

@RunWith(RobolectricTestRunner.class)
public class GarageioAPITest {

    private CloudApi cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudApi(0);
        // The property must be set before initializeEnvironment runs, so the setup order matters.
        System.setProperty(CurrentEnvironment.CLOUD_URL, cloud.url());
        CurrentEnvironment.initializeEnvironment(App.getContext());
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Logs in as LoginFragment does: the token and user id go to Persist, then sync. */
    private LoginResponse login(String password) throws Exception {
        // execute() runs the call on the test thread, and body() gives the parsed response.
        LoginResponse login = GarageioAPI.login("owner@example.com", password).execute().body();
        // The token is saved even when login failed. In the wrong-password test it is null, so the
        // sync that follows carries no token.
        Persist.saveToken(login.token());
        Persist.saveUserId(login.userid);
        return login;
    }

    @Test
    public void loginThenSyncGivesTheAccountsDevicesAndDoors() throws Exception {
        assertTrue(login("garage123").succeeded());

        SyncResponse sync = GarageioAPI.sync().execute().body();

        assertTrue(sync.succeeded());
        ArrayList<Device> devices = sync.devices();
        // The stub account has three controllers. The first has two doors, and its first door is
        // named "Left door".
        assertEquals(3, devices.size());
        assertEquals("Left door", devices.get(0).getDoors().get(0).getName());
        assertEquals(2, devices.get(0).getDoors().size());
    }

    @Test
    public void wrongPasswordGivesNoTokenAndSyncIsRefused() throws Exception {
        LoginResponse login = login("wrong");

        assertFalse(login.succeeded());
        assertNull(login.token());
        SyncResponse sync = GarageioAPI.sync().execute().body();
        assertFalse(sync.succeeded());
        // The refused sync still gives a body, with code 401 and an empty device list.
        assertEquals(401, sync.code);
        assertTrue(sync.devices().isEmpty());
    }
}
