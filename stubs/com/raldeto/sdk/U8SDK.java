// Stand-in for the U8 framework's core: holds the game's activity and params, passes activity
// results to the channel and the channel's results to the host's listener.
package com.raldeto.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class U8SDK {
    private static final String TAG = "U8SDK";
    private static U8SDK instance;
    private Activity context;
    private final SDKParams sdkParams = new SDKParams();
    private ActivityCallback activityCallback;
    private Listener listener;

    /** Registered by the channel to receive the game's activity results. */
    public interface ActivityCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** Set by the host to receive the channel's results. */
    public interface Listener {
        void onInitResult();

        void onLoginResult(String userName, String userId, String token);

        void onLoginFailed(String msg);

        void onSwitchAccount();

        void onLogout();

        void onExit();
    }

    public static synchronized U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    public void setContext(Activity context) { this.context = context; }

    public Activity getContext() { return context; }

    public SDKParams getSDKParams() { return sdkParams; }

    public void setListener(Listener listener) { this.listener = listener; }

    public void setActivityCallback(ActivityCallback callback) { activityCallback = callback; }

    /** Called by the host from its activity's onActivityResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onInitResult() {
        Log.i(TAG, "init success");
        if (listener != null) listener.onInitResult();
    }

    public void onLoginResult(String userName, String userId, String token) {
        Log.i(TAG, "login success " + userName + " " + userId);
        if (listener != null) listener.onLoginResult(userName, userId, token);
    }

    public void onLoginFailed(String msg) {
        Log.i(TAG, "login failed " + msg);
        if (listener != null) listener.onLoginFailed(msg);
    }

    public void onSwitchAccount() {
        Log.i(TAG, "switch account");
        if (listener != null) listener.onSwitchAccount();
    }

    public void onLogout() {
        Log.i(TAG, "logout");
        if (listener != null) listener.onLogout();
    }

    public void onExit() {
        Log.i(TAG, "exit");
        if (listener != null) listener.onExit();
    }
}
