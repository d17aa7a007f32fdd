// Stand-in for AdMarvel's AdMarvelView (banner): an empty layout; no ad ever arrives.
package com.admarvel.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Map;

public class AdMarvelView extends LinearLayout {

    public AdMarvelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void requestNewAd(Map<String, Object> targetParams, String partnerId, String siteId) {
        // No ad ever arrives.
    }
}
