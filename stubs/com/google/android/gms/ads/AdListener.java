// Stand-in for AdMob's AdListener: hears ad events (none ever happen).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
