// Stand-in for AdMarvel's AdMarvelAd: an ad that arrived (none ever does), with no text.
package com.admarvel.android.ads;

public class AdMarvelAd {

    public String getText() {
        return "";
    }
}
