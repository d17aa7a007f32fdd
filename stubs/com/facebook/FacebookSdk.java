// Stand-in for the Facebook SDK's FacebookSdk: initialising is a no-op. It also holds the one
// stand-in Facebook account that a LoginButton tap signs in and that GraphRequest.newMeRequest
// answers. Tests set it through the public field `account` (replace it or edit it), and call
// reset() before each test: it restores the default account, drops the current token, stops
// every AccessTokenTracker and clears ShareDialog.shown.
package com.facebook;

import android.content.Context;

import com.facebook.share.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookSdk {

    /** The stand-in account, in the Graph API's /me shape (friends as {"data":[{id,name}]}). */
    public static JSONObject account = defaultAccount();

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // Nothing to initialise.
    }

    /** For tests: back to the default account, signed out, no trackers, nothing shared. */
    public static void reset() {
        AccessTokenTracker.stopTrackingAll();
        AccessToken.setCurrentAccessToken(null);
        ShareDialog.shown.clear();
        account = defaultAccount();
    }

    private static JSONObject defaultAccount() {
        try {
            JSONObject me = new JSONObject();
            me.put("id", "10001");
            me.put("first_name", "Laura");
            me.put("last_name", "Mendoza");
            me.put("email", "laura.mendoza@example.com");
            me.put("birthday", "01/15/1990");
            JSONArray data = new JSONArray();
            data.put(new JSONObject().put("id", "10002").put("name", "Carlos Ruiz"));
            data.put(new JSONObject().put("id", "10003").put("name", "Ana Torres"));
            me.put("friends", new JSONObject().put("data", data));
            return me;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
