package com.google.android.gms.ads;

/**
 * Plain stand-in for the Google Mobile Ads banner listener.
 */
public abstract class AdListener {

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
