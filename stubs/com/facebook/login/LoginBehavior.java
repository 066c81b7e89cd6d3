// Stand-in for the Facebook login SDK: how the login is shown (stubs/, see README).
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
