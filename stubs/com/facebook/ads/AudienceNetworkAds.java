// Stand-in for the Audience Network SDK (ad services are not rebuilt): with no ad server every
// load answers with an error through the listener, on the main thread; only a test sets
// AudienceNetworkAds.testFill.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Set by a test's own call only: loads then fill.
     */
    public static boolean testFill = false;
    public static boolean initialized = false;

    /**
     * This stub only sets the flag; the SDK starts its own setup.
     */
    public static void initialize(Context context) {
        initialized = true;
    }
}
