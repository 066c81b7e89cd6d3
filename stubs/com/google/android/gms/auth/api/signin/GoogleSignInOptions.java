// Stand-in for Google Sign-In: what a sign-in asks for (stubs/, see README).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public class GoogleSignInOptions {

    /** The account id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    final ArrayList<String> scopes = new ArrayList<>();
    String idTokenClientId;
    String serverAuthClientId;
    boolean email;

    public static class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            options.scopes.addAll(base.scopes);
            options.idTokenClientId = base.idTokenClientId;
            options.serverAuthClientId = base.serverAuthClientId;
            options.email = base.email;
        }

        public Builder requestScopes(Scope scope) {
            options.scopes.add(scope.getScopeUri());
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            options.idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            options.serverAuthClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            options.email = true;
            return this;
        }

        /** The id is always requested. */
        public Builder requestId() {
            return this;
        }

        public GoogleSignInOptions build() {
            // Hands back the builder's own object, so later calls on the same builder change
            // options already built; the real Builder returns a new instance.
            return options;
        }
    }
}
