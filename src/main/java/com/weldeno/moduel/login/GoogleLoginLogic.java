/*
 * Runs Google Sign-In and exchanges its result for a server login. init() builds the client once,
 * using the configured server client id for both the id token and the server auth code. click()
 * starts the sign-in intent. The hosting activity must forward onActivityResult, which reads the
 * account id, id token and display name and sends them to loginThird. On success, the display name
 * is saved as the local user's alias before the listener is told. The static entry points do
 * nothing until init() has run.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.muugametest.api.R;

public class GoogleLoginLogic {

    /**
     * Results carrying any other request code are ignored by handleActivityResult, apart from
     * stopping the loading dialog.
     */
    private static final int RC_GET_AUTH_CODE = 9003;
    private GoogleSignInClient mGoogleSignInClient;
    private Activity mActivity;
    private static GoogleLoginLogic instance;

    /**
     * Display name for the current attempt: signIn resets it to empty, sign-in fills it, and
     * thirdLogin's success path stores it.
     */
    public static String mUserAlias;

    /**
     * Only the first call creates the client; later calls keep the first activity and client.
     */
    public static void init(Activity activity) {
        if (instance == null) {
            instance = new GoogleLoginLogic(activity);
        }
    }

    public static void click(Activity ac, IRequestListener<String> listener) {
        if (instance != null) {
            instance.signIn(ac, listener);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (instance != null) {
            instance.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private IRequestListener<String> mLogicListener;

    /**
     * Replaces mActivity with the calling activity, which is later used to show the loading
     * dialog.
     */
    private void signIn(Activity activity, IRequestListener<String> listener) {
        mActivity = activity;
        mUserAlias = "";
        mLogicListener = listener;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }

    private GoogleLoginLogic(Activity activity) {
        LogUtil.errorLog("--------Google Login init");
        mActivity = activity;
        // Needs the mg_server_client_id string resource, which is used as the audience for both
        // the id token and the server auth code.
        String serverClientId = activity.getString(R.string.mg_server_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestIdToken(serverClientId)
                .requestServerAuthCode(serverClientId)
                .requestEmail()
                .requestId()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before the request-code check, so any forwarded result closes the loading dialog.
        LoadingDialog.stop();
        if (requestCode == RC_GET_AUTH_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails or is cancelled; its status
                // code becomes both the failure status and the message suffix.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String googleId = account.getId();
                String idToken = account.getIdToken();
                // getDisplayName can return null, in which case null is what gets stored as the
                // alias.
                mUserAlias = account.getDisplayName();

                // Shown for the server exchange and stopped in both of thirdLogin's callbacks.
                LoadingDialog.start(mActivity);
                thirdLogin(googleId, idToken);
            } catch (ApiException e) {
                Log.w("TAG", "Sign-in failed" + e.getStatusCode());
                if (mLogicListener != null) {
                    mLogicListener.failed(e.getStatusCode(), "Google Sign-in:" + e.getStatusCode());
                }
            }
        }
    }

    private void thirdLogin(String googleId, String token) {
        // Passes "2" as the first argument, where FbLogic passes "1".
        LoginRequestApi.loginThird("2", googleId, token, new IRequestListener<String>() {
            @Override
            public void success(String userName) {
                LoadingDialog.stop();
                Context context = SdkSession.getInstance().getAppContext();
                // The local record is found by the username the server returned; if there is none,
                // no alias is saved, but success is still reported.
                LoginUserInfo info = UserDBHelper.getUser(context, userName);
                if (info != null) {
                    info.alias = mUserAlias;
                    UserDBHelper.updateUser(context, info);
                }
                if (mLogicListener != null) {
                    mLogicListener.success(userName);
                }
            }

            @Override
            public void failed(int status, String errMsg) {
                LoadingDialog.stop();
                if (mLogicListener != null) {
                    mLogicListener.failed(status, errMsg);
                }
            }
        });
    }

    /**
     * True once init() has created the instance; this class never clears it.
     */
    public static boolean hasInited() {
        return instance != null;
    }


}
