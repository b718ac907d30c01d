// Stand-in for the Audience Network SDK (ad services are not rebuilt): with no ad server every
// load answers with an error through the listener, on the main thread; only a test sets
// AudienceNetworkAds.testFill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    public InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        this.listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AudienceNetworkAds.testFill) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /**
     * Showing displays the ad at once.
     */
    public boolean show() {
        listener.onInterstitialDisplayed(this);
        return true;
    }

    public static class LoadConfig {
        public final InterstitialAdListener listener;

        public LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder {
        public InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
