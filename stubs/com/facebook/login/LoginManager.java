// Stand-in for the Facebook login SDK: starts the login activity (stubs/, see README).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Login starts an activity for ACTION_LOGIN with REQUEST_CODE; its result, with the EXTRA_* keys,
 * goes through CallbackManager.onActivityResult.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final int REQUEST_CODE = 0xFB1;
    /** Keys of the result Intent's extras. */
    public static final String EXTRA_USER_ID = "com.facebook.stub.USER_ID";
    public static final String EXTRA_TOKEN = "com.facebook.stub.TOKEN";
    public static final String EXTRA_NAME = "com.facebook.stub.NAME";

    private static LoginManager instance;

    private DefaultAudience audience;
    private LoginBehavior behavior;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setDefaultAudience(DefaultAudience audience) {
        this.audience = audience;
        return this;
    }

    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        this.behavior = behavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    /**
     * The login here is a plain activity result, so the app must declare an activity that answers
     * ACTION_LOGIN, while the real SDK shows its own login screens.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putExtra("audience", String.valueOf(audience))
                .putExtra("behavior", String.valueOf(behavior));
        if (permissions != null) {
            intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
