// Stand-in for the StartApp SDK (ad services are not rebuilt): with no ad server every load
// answers "failed to receive" through the listener, on the main thread; only a test sets
// StartAppSDK.testFill.
package com.startapp.sdk.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View banner);

    void onFailedToReceiveAd(View banner);

    void onImpression(View banner);

    void onClick(View banner);
}
