// Stand-in for the MoPub SDK (ad services are not rebuilt): initialization calls its listener; with
// no ad server every load answers NO_FILL through the listener, on the main thread; only a test
// sets MoPub.testFill.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.mopub.common.MoPub;

public class MoPubView extends TextView {
    public BannerAdListener listener;
    public boolean destroyed;

    public enum MoPubAdSize {
        HEIGHT_50
    }

    public interface BannerAdListener {
        void onBannerClicked(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerLoaded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);

        void onBannerExpanded(MoPubView banner);
    }

    public MoPubView(Context context) {
        super(context);
        setText("MoPub banner");
    }

    public void setAdUnitId(String id) {
    }

    public void setAdSize(MoPubAdSize size) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub answers once per call and never refreshes; the SDK banner reloads on its refresh
     * timer.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (MoPub.testFill) {
                listener.onBannerLoaded(this);
            } else {
                listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public void pauseAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
    }
}
