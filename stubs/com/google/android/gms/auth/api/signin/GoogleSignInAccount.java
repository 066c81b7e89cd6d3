// Stand-in for Google Sign-In: a signed-in account (stubs/, see README).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String displayName;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String idToken, String displayName, String serverAuthCode) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
