/*
 * Holds proxy settings, saves them to and restores them from a Bundle, and checks them before use;
 * validation is skipped entirely when useProxy is false.
 */
package com.drarevel.blinkup;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.EnumSet;

public class Proxy {

    private static final String FIELD_USER_PROXY = "useStaticIp";

    public boolean useProxy = true;
    public int port = -1;
    public String server;
    public String username;
    public String password;

    public enum Error {
        INVALID_PORT, MISSING_SERVER, MISSING_USERNAME
    }

    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putBoolean(FIELD_USER_PROXY, useProxy);
        bundle.putInt("port", port);
        bundle.putString("server", server);
        bundle.putString("proxyUsername", username);
        bundle.putString("proxyPwd", password);

        return bundle;
    }

    /**
     * Any state that is not a Bundle is ignored; a missing flag reads as false and a missing port
     * as 0.
     */
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            useProxy = bundle.getBoolean(FIELD_USER_PROXY, false);
            port = bundle.getInt("port");
            server = bundle.getString("server");
            username = bundle.getString("proxyUsername");
            password = bundle.getString("proxyPwd");
        }
    }

    public EnumSet<Error> getErrors() {
        final EnumSet<Error> errors = EnumSet.noneOf(Error.class);

        if (!useProxy) {
            return errors;
        }

        // The default of -1 fails this check, so an enabled proxy with no port set reports
        // INVALID_PORT.
        if (port < 0 || port > 65535) {
            errors.add(Error.INVALID_PORT);
        }

        if (TextUtils.isEmpty(server)) {
            errors.add(Error.MISSING_SERVER);
        }

        // A username without a password is allowed; only a password with no username is rejected.
        if (TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            errors.add(Error.MISSING_USERNAME);
        }

        return errors;
    }
}
