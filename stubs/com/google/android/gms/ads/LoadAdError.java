// Stand-in for the Google Mobile Ads SDK, which is not served here: an error from loading an ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
