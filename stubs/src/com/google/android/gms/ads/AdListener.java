/*
 * Stand-in for the Google Mobile Ads listener: told by PublisherAdView whether an ad loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
