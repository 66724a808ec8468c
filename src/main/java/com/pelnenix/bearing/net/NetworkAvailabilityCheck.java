/*
 * Reports whether the device has an active network that is connected; with no active network at
 * all, the result is false.
 */
package com.pelnenix.bearing.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnenix.bearing.client.ApplicationDelegate;

public class NetworkAvailabilityCheck {

    public static boolean isNetworkAvailable() {
        NetworkInfo info = ApplicationDelegate.getContext().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
