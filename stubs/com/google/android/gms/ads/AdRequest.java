// Stand-in for the AdMob SDK (ad services are not rebuilt): with no ad server every load answers
// "no fill" through the listener, on the main thread; only a test sets AdRequest.testFill.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";
    /**
     * Set by a test's own call only: loads then fill.
     */
    public static boolean testFill = false;

    /**
     * Every builder call here ignores its argument; the SDK builder keeps these in the request.
     */
    public static class Builder {
        public Builder addTestDevice(String device) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
