/*
 * Reports whether the device has an active network that is connected, using the
 * ConnectivityManager from the given context.
 */
package com.jalnonia.powerpunch.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    // True when the device's active network is connected
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; GameActivityTest forces this case
        // for its offline test.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
