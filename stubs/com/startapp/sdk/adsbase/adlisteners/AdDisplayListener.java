// Stand-in for the StartApp SDK (ad services are not rebuilt): with no ad server every load
// answers "failed to receive" through the listener, on the main thread; only a test sets
// StartAppSDK.testFill.
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
