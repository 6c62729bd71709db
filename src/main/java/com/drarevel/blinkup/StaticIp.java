/*
 * Holds static IP settings, saves them to and restores them from a Bundle, and validates each
 * address as a dotted four-part IPv4 form. Nothing is checked when useStaticIp is false. The
 * address, netmask, gateway and first DNS server are required, while the second DNS server is
 * optional.
 */
package com.drarevel.blinkup;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.EnumSet;

public class StaticIp {

    private static final String FIELD_USE_STATIC_IP = "useStaticIp";

    public boolean useStaticIp = true;
    public String ipAddress;
    public String netmask;
    public String gateway;
    public String dns1;
    public String dns2;

    public enum Error {
        INVALID_IP_ADDRESS, INVALID_NETMASK, INVALID_GATEWAY, INVALID_DNS1, INVALID_DNS2
    }

    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putBoolean(FIELD_USE_STATIC_IP, useStaticIp);
        bundle.putString("ipAddress", ipAddress);
        bundle.putString("netmask", netmask);
        bundle.putString("geteway", gateway);
        bundle.putString("dns1", dns1);
        bundle.putString("dns2", dns2);

        return bundle;
    }

    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // A missing flag reads as false; any state that is not a Bundle is ignored.
            useStaticIp = bundle.getBoolean(FIELD_USE_STATIC_IP, false);
            ipAddress = bundle.getString("ipAddress");
            netmask = bundle.getString("netmask");
            gateway = bundle.getString("geteway");
            dns1 = bundle.getString("dns1");
            dns2 = bundle.getString("dns2");
        }
    }

    public EnumSet<Error> getErrors() {
        final EnumSet<Error> errors = EnumSet.noneOf(Error.class);

        if (!useStaticIp) {
            return errors;
        }

        if (!isValidAddress(ipAddress)) {
            errors.add(Error.INVALID_IP_ADDRESS);
        }

        if (!isValidAddress(netmask)) {
            errors.add(Error.INVALID_NETMASK);
        }

        if (!isValidAddress(gateway)) {
            errors.add(Error.INVALID_GATEWAY);
        }

        if (!isValidAddress(dns1)) {
            errors.add(Error.INVALID_DNS1);
        }

        // A null or empty dns2 means none was given and is not an error; any other value must pass
        // the same check as the rest.
        if (dns2 != null && dns2.length() != 0 && !isValidAddress(dns2)) {
            errors.add(Error.INVALID_DNS2);
        }

        return errors;
    }

    private static boolean isValidAddress(String address) {
        // Null is invalid, so a required field that was never set counts as an error.
        if (address == null) {
            return false;
        }

        // The -1 limit keeps trailing empty pieces, so "1.2.3.4." splits into five pieces and
        // fails, instead of four pieces that would pass.
        final String[] addressChunks = address.split("\\.", -1);

        if (addressChunks.length != 4) {
            return false;
        }

        for (int i = 0; i < addressChunks.length; i++) {
            try {
                int c = Integer.parseInt(addressChunks[i]);

                if (c < 0 || c > 255) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return true;
    }
}
