// Stand-in for the AdMob SDK (ad services are not rebuilt): with no ad server every load answers
// "no fill" through the listener, on the main thread; only a test sets AdRequest.testFill.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
