// Stand-in for the AdMob SDK (ad services are not rebuilt): with no ad server every load answers
// "no fill" through the listener, on the main thread; only a test sets AdRequest.testFill.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
