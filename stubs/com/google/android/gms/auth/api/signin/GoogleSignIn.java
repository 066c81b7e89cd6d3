// Stand-in for Google Sign-In: reads the account from the sign-in activity's result (stubs/, see README).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    /** Keys of the result Intent's extras; EXTRA_ID is required. */
    public static final String EXTRA_ID = "com.google.android.gms.auth.stub.ID";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.stub.ID_TOKEN";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.stub.DISPLAY_NAME";
    public static final String EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.auth.stub.SERVER_AUTH_CODE";
    /** Status of a sign-in that gave no account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * A completed task: the account, or an ApiException SIGN_IN_CANCELLED when the result has no
     * account id.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<>();
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            task.setException(new ApiException(SIGN_IN_CANCELLED));
        } else {
            task.setResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN),
                    data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_SERVER_AUTH_CODE)));
        }
        return task;
    }
}
