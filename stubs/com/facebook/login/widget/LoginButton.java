// Stand-in for the Facebook SDK's LoginButton: a tap signs in the stand-in account
// (FacebookSdk.account) at once: its AccessToken becomes current, the trackers hear it and the
// registered callback gets onSuccess. A tap while a token is current logs out. While a token is
// current, from its creation on, the button shows its log-out label.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private final CharSequence label;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText("Continuar con Facebook");
        }
        label = getText();
        showLabel();
    }

    private void showLabel() {
        setText(AccessToken.getCurrentAccessToken() != null ? "Cerrar sesión" : label);
    }

    public void setReadPermissions(String... permissions) {
        // The stand-in account grants every field.
    }

    public void setFragment(Fragment fragment) {
        // Sign-in needs no activity result.
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        // Sign-in is the same for every behavior.
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
            showLabel();
        } else {
            AccessToken accessToken = new AccessToken(FacebookSdk.account.optString("id"));
            AccessToken.setCurrentAccessToken(accessToken);
            showLabel();
            if (callback != null) {
                callback.onSuccess(new LoginResult(accessToken));
            }
        }
        return true;
    }
}
