// Stand-in for AdMob's InterstitialAd: no ad ever loads, so it is never loaded and showing does
// nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
        // No ad ever loads.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
