/*
 * Answers, from ConnectivityManager's active network, whether the device has a usable connection.
 */
package io.belvetia.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetHelper {

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean hasActiveConnection(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        // A null active network means no connection at all. A network that is still connecting
        // also counts as true.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
