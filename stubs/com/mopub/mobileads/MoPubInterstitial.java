// Stand-in for the MoPub SDK (ad services are not rebuilt): initialization calls its listener; with
// no ad server every load answers NO_FILL through the listener, on the main thread; only a test
// sets MoPub.testFill.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;

public class MoPubInterstitial {
    public InterstitialAdListener listener;

    public interface InterstitialAdListener {
        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MoPub.testFill) {
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    /**
     * Showing displays the ad at once.
     */
    public boolean show() {
        listener.onInterstitialShown(this);
        return true;
    }
}
