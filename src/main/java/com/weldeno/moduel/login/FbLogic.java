/*
 * Wraps Facebook login. click() drops any current access token and starts a read-permission login.
 * The hosting activity must forward onActivityResult so that the CallbackManager hands the result
 * to the registered callback. A token with a user id is exchanged with the server through
 * loginThird, and the username the server returns goes to the caller's listener. FbNameTracker
 * keeps static state and pairs the Facebook profile name with that username, storing it as the
 * local user's alias. Whichever of the two arrives first waits in a static field for the other.
 * Every outcome clears the singleton, so each attempt starts from a fresh instance.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Lazily created singleton around the Facebook login manager. Every attempt ends in destroy(), so
 * the next getInstance() builds fresh managers and registers the callback again.
 */
public class FbLogic {

    private static FbLogic instance;

    /**
     * Private, so the only way to build an instance is getInstance(). Each new instance starts a
     * new name tracker and registers its own callback.
     */
    private FbLogic() {
        LogUtil.errorLog("--------FbLogic init");
        loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        callbackManager = CallbackManager.Factory.create();
        FbNameTracker.register();
        register();
    }

    public static FbLogic getInstance() {
        if (instance == null) {
            instance = new FbLogic();
        }
        return instance;
    }

    /**
     * Nulling the old instance's fields makes late results harmless: onActivityResult skips a null
     * callbackManager, and the callbacks skip a null listener.
     */
    public static void destroy() {
        if (instance != null) {
            instance.callbackManager = null;
            instance.loginManager = null;
            instance.logicListener = null;
            LogUtil.errorLog("--------FbLogic destroy");
        }
        instance = null;
    }

    private CallbackManager callbackManager;
    private LoginManager loginManager;

    private void register() {
        // The callback is bound to this instance's callbackManager, so it only sees results passed
        // through this instance's onActivityResult.
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accToken = loginResult.getAccessToken();
                        if (accToken != null) {
                            String fbId = accToken.getUserId();
                            String token = accToken.getToken();
                            // A success without a token or user id falls through and is reported
                            // as a failure with status 0.
                            if (!TextUtils.isEmpty(fbId)) {
                                thirdLogin(fbId, token);
                                return;
                            }
                        }

                        if (logicListener != null) {
                            logicListener.failed(0, "Lỗi đăng nhập Facebook");
                        }
                        // Ends both the tracker and the singleton, so no alias pairing survives a
                        // failed attempt.
                        FbNameTracker.destroy();
                        FbLogic.destroy();
                    }

                    @Override
                    public void onCancel() {
                        if (logicListener != null) {
                            logicListener.failed(0, "Hủy");
                        }
                        FbNameTracker.destroy();
                        FbLogic.destroy();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (logicListener != null) {
                            logicListener.failed(0, error.getMessage());
                        }
                        FbNameTracker.destroy();
                        FbLogic.destroy();
                    }
                });
    }

    /**
     * Must be called from the hosting activity's onActivityResult. After destroy() the
     * callbackManager is null, so the call does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private IRequestListener<String> logicListener;

    /**
     * Must be called on an instance from getInstance() that has not been destroyed, because
     * destroy() nulls loginManager. The listener is stored first so that every callback path can
     * reach it.
     */
    public void click(Activity ac, IRequestListener<String> listener) {
        this.logicListener = listener;
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Logging out first drops any cached token, so the result carries a token from this
        // attempt.
        if (token != null) {
            loginManager.logOut();
        }
        loginManager.logInWithReadPermissions(ac, null);
    }

    private void thirdLogin(String fbId, String token) {
        // Passes "1" as the first argument, where GoogleLoginLogic passes "2".
        LoginRequestApi.loginThird("1", fbId, token, new IRequestListener<String>() {
            @Override
            public void success(String userName) {
                // Runs before FbLogic.destroy() so the tracker can still pair the name with a profile that
                // arrives later.
                FbNameTracker.setName(userName);
                if (logicListener != null) {
                    logicListener.success(userName);
                }
                // Unlike the failure path, this leaves the tracker running so it can still deliver
                // the profile name.
                FbLogic.destroy();
            }

            @Override
            public void failed(int status, String errMsg) {
                if (logicListener != null) {
                    logicListener.failed(status, errMsg);
                }
                FbLogic.destroy();
                FbNameTracker.destroy();
            }
        });
    }

    /**
     * True from getInstance() until the next destroy(), that is, while an attempt's instance
     * exists.
     */
    public static boolean hasInited() {
        return instance != null;
    }

    /**
     * Keeps its state in static fields, so there is only one pending alias/username pair at a
     * time.
     */
    static class FbNameTracker extends ProfileTracker {

        static FbNameTracker tracker;
        static String alias;
        static String userName;

        @Override
        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            // Reads the current profile instead of the argument. A null profile leaves the tracker
            // waiting for a later change.
            Profile profile = Profile.getCurrentProfile();
            if (profile == null) {
                return;
            }
            alias = profile.getName();
            // Profile after server: the username is already waiting, so setName writes the alias
            // now. Profile before server: alias is kept and written when thirdLogin calls setName.
            if (!TextUtils.isEmpty(userName)) {
                setName(userName);
            }
            // Stops tracking after the first non-null profile, even if no username has arrived
            // yet; the alias stays in the static field.
            destroy();
        }

        /**
         * With no alias yet, it only parks the username. Otherwise it looks up the local user by
         * that name and stores the alias, if such a record exists.
         */
        public static void setName(String userName) {
            if (TextUtils.isEmpty(alias)) {
                FbNameTracker.userName = userName;
                return;
            }
            Context context = SdkSession.getInstance().getAppContext();
            LoginUserInfo info = UserDBHelper.getUser(context, userName);
            if (info != null) {
                info.alias = alias;
                UserDBHelper.updateUser(context, info);
            }
            // Clears both halves so that a pair is written at most once.
            alias = null;
            FbNameTracker.userName = null;
        }

        public static void register() {
            // Destroys any existing tracker first so at most one is listening, and drops what an
            // earlier attempt left unpaired.
            destroy();
            alias = null;
            userName = null;
            tracker = new FbNameTracker();
        }

        /**
         * Safe to call repeatedly: it does nothing when no tracker exists.
         */
        public static void destroy() {
            if (tracker != null) {
                LogUtil.errorLog("--------FbNameTracker destroy");
                tracker.stopTracking();
                tracker = null;
            }
        }

    }


}
