// Stand-in for the StartApp SDK (ad services are not rebuilt): with no ad server every load
// answers "failed to receive" through the listener, on the main thread; only a test sets
// StartAppSDK.testFill.
package com.startapp.sdk.adsbase;

public class Ad {
}
