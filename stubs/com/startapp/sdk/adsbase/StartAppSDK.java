// Stand-in for the StartApp SDK (ad services are not rebuilt): with no ad server every load
// answers "failed to receive" through the listener, on the main thread; only a test sets
// StartAppSDK.testFill.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    /**
     * Set by a test's own call only: loads then fill.
     */
    public static boolean testFill = false;

    /**
     * Does nothing here; the SDK sets itself up with the app id.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
