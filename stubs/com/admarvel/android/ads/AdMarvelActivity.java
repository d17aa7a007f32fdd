// Stand-in for AdMarvel's AdMarvelActivity: the activity an ad opens (none ever does).
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelActivity extends Activity {
}
