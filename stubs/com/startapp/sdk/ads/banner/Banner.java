// Stand-in for the StartApp SDK (ad services are not rebuilt): with no ad server every load
// answers "failed to receive" through the listener, on the main thread; only a test sets
// StartAppSDK.testFill.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class Banner extends TextView {
    public final BannerListener listener;

    public Banner(Activity activity, AdPreferences preferences, BannerListener listener) {
        super(activity);
        this.listener = listener;
        setText("StartApp banner");
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (StartAppSDK.testFill) {
                listener.onReceiveAd(this);
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }
}
