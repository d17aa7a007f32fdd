// Stand-in for the Facebook SDK's LoginBehavior: how sign-in is shown (the stand-in signs in
// the same way whatever the behavior).
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}
