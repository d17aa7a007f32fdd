// Stand-in for the Facebook SDK's AccessToken: the token of a signed-in user id. Setting the
// current token tells every tracking AccessTokenTracker when it changes.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        if (oldAccessToken != accessToken) {
            AccessTokenTracker.currentAccessTokenChanged(oldAccessToken, accessToken);
        }
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
