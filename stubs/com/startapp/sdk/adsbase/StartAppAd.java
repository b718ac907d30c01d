// Stand-in for the StartApp SDK (ad services are not rebuilt): with no ad server every load
// answers "failed to receive" through the listener, on the main thread; only a test sets
// StartAppSDK.testFill.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public static void enableConsent(Context context, boolean consent) {
    }

    public void loadAd(AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (StartAppSDK.testFill) {
                listener.onReceiveAd(this);
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    /**
     * Showing displays the ad at once.
     */
    public boolean showAd(AdDisplayListener listener) {
        listener.adDisplayed(this);
        return true;
    }
}
