/*
 * Starts the Appodeal SDK on a background thread, with four ad networks and the location
 * permission check switched off, and shows an ad of type 1 half a second after a request if one
 * has loaded by then.
 */
package io.syteno.dmsaverforinsta.util;

import android.app.Activity;
import android.os.Handler;

import com.appodeal.ads.Appodeal;

public class AdUtils {
    public static void initialize(Activity activity, String appKey) {
        new Thread(new Runnable() {
            public void run() {
                Appodeal.disableNetwork(activity, "unity_ads");
                Appodeal.disableNetwork(activity, "vungle");
                Appodeal.disableNetwork(activity, "adcolony");
                Appodeal.disableNetwork(activity, "applovin");

                Appodeal.disableLocationPermissionCheck();

                // Runs after the network and permission settings on the same thread, so they are
                // already applied when initialization starts.
                Appodeal.initialize(activity, appKey, 1);
            }
        }).start();
    }

    public static void show(final Activity activity) {
        // The no-argument Handler binds to the calling thread's Looper, so show must be called
        // from a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If nothing has loaded after the 500 ms delay, no ad is shown and nothing
                // retries.
                if (Appodeal.isLoaded(1))
                    Appodeal.show(activity, 1);
            }
        }, 500);
    }
}
