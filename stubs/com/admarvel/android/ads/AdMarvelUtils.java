// Stand-in for AdMarvel's AdMarvelUtils: only the ad-network and error-reason types.
package com.admarvel.android.ads;

public class AdMarvelUtils {

    public enum SDKAdNetwork {
        ADMARVEL
    }

    public enum ErrorReason {
        NO_AD_FOUND
    }
}
