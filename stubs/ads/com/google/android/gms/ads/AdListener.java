/*
 * Stand-in for the ad network's library (not served here): only what AdmobInterstitial calls.
 * No ads are fetched or shown. Callbacks reach the listener later, on the main thread.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
