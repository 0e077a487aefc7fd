// Stand-in for the Google Mobile Ads SDK, which is not served here: the status given when initialization completes.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
