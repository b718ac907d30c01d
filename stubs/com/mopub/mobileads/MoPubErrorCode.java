// Stand-in for the MoPub SDK (ad services are not rebuilt): initialization calls its listener; with
// no ad server every load answers NO_FILL through the listener, on the main thread; only a test
// sets MoPub.testFill.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
