/*
 * Stand-in for the ad SDK, compiled with the app: only the calls that AdUtils makes. It loads and
 * shows no ads; isLoaded is true once initialize has run, and show only logs.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Appodeal {

    private static final String TAG = "Appodeal";

    private static volatile boolean sInitialized;

    /**
     * Only logs here, whereas the real SDK stops that ad network from serving ads.
     */
    public static void disableNetwork(Context context, String network) {
        Log.d(TAG, "network disabled: " + network);
    }

    /**
     * Empty here; the real SDK skips its location permission check.
     */
    public static void disableLocationPermissionCheck() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        Log.d(TAG, "initialized with key " + appKey + ", ad types " + adTypes);
        sInitialized = true;
    }

    public static boolean isLoaded(int adTypes) {
        return sInitialized;
    }

    public static boolean show(Activity activity, int adTypes) {
        Log.d(TAG, "show ad types " + adTypes + " (stand-in: nothing is shown)");
        return false;
    }
}
