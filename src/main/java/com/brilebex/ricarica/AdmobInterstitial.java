/*
 * Loads an interstitial ad for the given ad unit and shows it as soon as it has loaded. Whether
 * the ad fails to load or the user closes it, the same hand-off runs: MainActivity is started and
 * the calling activity is finished.
 */
package com.brilebex.ricarica;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial
{
    public static String TAG = AdmobInterstitial.class.getSimpleName();

    /**
     * Holds the most recent ad. Each call to loadInterstitial replaces it, and the listener reads
     * this field rather than a local.
     */
    public static InterstitialAd interstitial;

    public static void loadInterstitial(final Activity activity, String interAd) {
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(interAd);
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int error) {
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
            }
        });
    }

}
