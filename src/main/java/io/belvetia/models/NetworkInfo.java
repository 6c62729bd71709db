/*
 * Packs Wi-Fi credentials into a one-entry map under "wifi_credentials", joined with hyphens:
 * "Home", "abc", "WPA2" gives "Home-abc-WPA2".
 */
package io.belvetia.models;

import java.util.HashMap;

public class NetworkInfo {

    public HashMap<String, String> credentials;

    public NetworkInfo(String SSID, String password, String encryption) {
        credentials = new HashMap<>();
        credentials.put("wifi_credentials", SSID + "-" + password + "-" + encryption);
    }

    public String toString() {
        return credentials.toString();
    }
}
