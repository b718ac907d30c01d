// Stand-in for the Audience Network SDK (ad services are not rebuilt): with no ad server every
// load answers with an error through the listener, on the main thread; only a test sets
// AudienceNetworkAds.testFill.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
