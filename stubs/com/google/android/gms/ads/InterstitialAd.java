/*
 * Stand-in for the ad service's interstitial ad, which is not rebuilt here: only the members the
 * app calls. No ad ever loads, so isLoaded() stays false and each screen finishes at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * The unit id is dropped here, whereas the real ad keeps it for loading.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Asks for nothing: there is no ad service to load from. */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Never reached, as no ad is loaded; were it called, closing at once is what a user sees. */
    public void show() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
