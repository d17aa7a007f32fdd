// Stand-in for AdMarvel's AdMarvelInterstitialAds: no interstitial ad is ever available, and
// requests do nothing (the listener never hears anything).
package com.admarvel.android.ads;

import android.content.Context;

import java.util.Map;

public class AdMarvelInterstitialAds {

    public interface AdMarvelInterstitialAdListener {

        void onRequestInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds);

        void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
                                     AdMarvelInterstitialAds adMarvelInterstitialAds, AdMarvelAd adMarvelAd);

        void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
                                             AdMarvelInterstitialAds adMarvelInterstitialAds, int errorCode,
                                             AdMarvelUtils.ErrorReason errorReason);

        void onCloseInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds);

        void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity,
                                        AdMarvelInterstitialAds adMarvelInterstitialAds);

        void onClickInterstitialAd(String clickUrl, AdMarvelInterstitialAds adMarvelInterstitialAds);

        void onInterstitialDisplayed(AdMarvelInterstitialAds adMarvelInterstitialAds);
    }

    public AdMarvelInterstitialAds(Context context) {
    }

    public void setListener(AdMarvelInterstitialAdListener listener) {
    }

    public void setEnableClickRedirect(boolean enableClickRedirect) {
    }

    public boolean isInterstitialAdAvailable() {
        return false;
    }

    public void requestNewInterstitialAd(Context context, Map<String, Object> targetParams,
                                         String partnerId, String siteId) {
        // No ad ever arrives.
    }
}
