/*
 * Stand-in for the ad network's interstitial (not served here). loadAd succeeds for a well-formed
 * ad unit id ("ca-app-pub-<digits>/<digits>") and fails with error code 1 (invalid request) otherwise;
 * show() displays nothing and reports the ad as closed at once. Results are posted to the main
 * thread, so a listener set right after loadAd still gets them.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(new Runnable() {
            public void run() {
                loaded = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(1);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(new Runnable() {
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
