// Stand-in for the Facebook login SDK: who sees what the app posts (stubs/, see README).
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS
}
