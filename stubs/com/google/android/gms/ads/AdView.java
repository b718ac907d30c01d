// Stand-in for the AdMob SDK (ad services are not rebuilt): with no ad server every load answers
// "no fill" through the listener, on the main thread; only a test sets AdRequest.testFill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView {
    /** The no-fill error code. */
    public static final int NO_FILL = 3;
    public AdListener listener;
    public boolean destroyed;

    public AdView(Context context) {
        super(context);
        setText("AdMob banner");
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads even when no size or unit id was set; the SDK throws IllegalStateException then.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (AdRequest.testFill) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(NO_FILL);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
