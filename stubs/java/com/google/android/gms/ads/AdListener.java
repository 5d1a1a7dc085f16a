/*
 * Stand-in for Google Mobile Ads' AdListener: the ad events, which the ads stand-in never sends.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
