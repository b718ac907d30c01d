// Stand-in for the MoPub SDK (ad services are not rebuilt): initialization calls its listener; with
// no ad server every load answers NO_FILL through the listener, on the main thread; only a test
// sets MoPub.testFill.
package com.mopub.common;

public class SdkConfiguration {
    public final String adUnitId;

    public SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static class Builder {
        public final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId);
        }
    }
}
