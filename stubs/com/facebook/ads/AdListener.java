// Stand-in for the Audience Network SDK (ad services are not rebuilt): with no ad server every
// load answers with an error through the listener, on the main thread; only a test sets
// AudienceNetworkAds.testFill.
package com.facebook.ads;

public interface AdListener {
    void onAdClicked(Ad ad);

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onLoggingImpression(Ad ad);
}
