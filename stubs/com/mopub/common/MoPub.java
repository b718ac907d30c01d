// Stand-in for the MoPub SDK (ad services are not rebuilt): initialization calls its listener; with
// no ad server every load answers NO_FILL through the listener, on the main thread; only a test
// sets MoPub.testFill.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    /**
     * Set by a test's own call only: loads then fill.
     */
    public static boolean testFill = false;

    /**
     * The configuration is ignored here and the listener fires on the next main-loop turn.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }
}
