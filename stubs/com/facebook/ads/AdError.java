// Stand-in for the Audience Network SDK (ad services are not rebuilt): with no ad server every
// load answers with an error through the listener, on the main thread; only a test sets
// AudienceNetworkAds.testFill.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");
    public final String message;

    public AdError(String message) {
        this.message = message;
    }
}
