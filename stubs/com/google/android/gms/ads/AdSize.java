// Stand-in for the AdMob SDK (ad services are not rebuilt): with no ad server every load answers
// "no fill" through the listener, on the main thread; only a test sets AdRequest.testFill.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
