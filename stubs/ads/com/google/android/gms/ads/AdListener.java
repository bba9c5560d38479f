// Stand-in for Google Mobile Ads' ad listener (an ad service, not served here): the stand-in
// views never call it, since no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
