// Stand-in for Google Sign-In: makes the sign-in Intent (stubs/, see README).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stub.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * An Intent for ACTION_SIGN_IN carrying what the options request.
     */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putStringArrayListExtra("scopes", options.scopes)
                .putExtra("idTokenClientId", options.idTokenClientId)
                .putExtra("serverAuthClientId", options.serverAuthClientId)
                .putExtra("email", options.email);
    }
}
