// Stand-in for the Facebook SDK's GraphRequest: a /me request answers the requested fields of
// the stand-in account (FacebookSdk.account), on the main thread. Without a token the answer is
// a null JSON object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = accessToken == null ? null : me(parameters.getString("fields", "id"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    // The account's fields named in the comma list, those it has.
    private static JSONObject me(String fields) {
        try {
            JSONObject account = new JSONObject(FacebookSdk.account.toString());
            JSONObject me = new JSONObject();
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (account.has(name)) {
                    me.put(name, account.get(name));
                }
            }
            return me;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
