/*
 * Sends the logout request for the session's current user and forwards the outcome to an optional
 * listener. exit tears down local state: the billing client, the game heartbeat and the session
 * itself.
 */
package com.weldeno.moduel.logout;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.GameHeart;
import com.weldeno.moduel.google.GoogleProductMgr;
import com.weldeno.utils.VerifyFormatUtil;

import org.json.JSONObject;

public class LogoutRequestApi {

    private static final String TAG = LogoutRequestApi.class.getSimpleName();
    private static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000;

    public static void logout(final Activity activity, final IRequestListener<String> callback) {
        String userId = SdkSession.getInstance().getCurrentUserId();
        // With no logged-in user, success is reported at once and no request is sent, so callers
        // see the same outcome as a completed logout.
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.success(null);
            }
            return;
        }
        Params params = new Params();
        params.setPassportUrl("login/userLogout");
        params.setTokenID();
        // username
        String name = SdkSession.getInstance().getUserName();
        // ut is 2 when the user name passes the phone-number check and 1 otherwise.
        params.setKV("ut", VerifyFormatUtil.isPhoneNum(name) ? 2 : 1);
        params.setKV("un", name);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject result) {
                // The response body is ignored; success is forwarded with null.
                if (callback != null) {
                    callback.success(null);
                }
            }

            @Override
            public void failed(int code, String message) {
                if (callback != null) {
                    callback.failed(code, message);
                }
            }
        });

    }

    public static void exit() {
        GoogleProductMgr.getInstance().destroyClient();
        // The heartbeat is unregistered with the session's app context, so this must run before
        // SdkSession.clear.
        GameHeart.unregister(SdkSession.getInstance().getAppContext());
        SdkSession.clear();
    }
}
