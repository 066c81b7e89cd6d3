/*
 * Builds and posts the SDK's game-side requests: server registration, role level, the periodic
 * heartbeat, entering the game, and token refresh in callback and blocking forms. Each method
 * fills a Params with an endpoint path and fields, posts it through HttpClient, and turns the
 * returned map or JSON into a callback or return value. enterGame stores the returned server and
 * role ids in SdkSession's GameInfo and then starts the GameHeart schedule, whose alarms call
 * send; send can in turn trigger a token refresh. Success callbacks get null data, so callers read
 * results from SdkSession.
 */
package com.weldeno.moduel.game;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.moduel.firebase.FirebaseMgr;
import com.weldeno.moduel.login.LoginUserInfo;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;
import com.weldeno.utils.VerifyFormatUtil;

import java.util.Map;

import org.json.JSONObject;

public class GameRequestApi {
    private static final String TAG = GameRequestApi.class.getSimpleName();

    public static void registerServer(final String ps, final String pn, final IRequestListener<String> callback) {
        Params params = new Params();
        params.setPassportUrl("game/userGame");
        params.setTokenID();
        params.setPlatformId();
        params.setDeviceNo();
        params.setKV("ps", ps);
        params.setKV("pn", pn);
        HttpClient.postGetMap(params, new IRequestListener<Map<String,String>>() {
            @Override
            public void success(Map<String, String> data) {
                LogUtil.debugLog("LevelUp请求成功");
                if (callback != null) {
                    callback.success(null);
                }
            }

            @Override
            public void failed(int code, String error) {
                if (callback != null) {
                    callback.failed(code, error);
                }
            }
        });
    }

    public static void levelUp(final IRequestListener<String> callback) {
        Params params = new Params();
        params.setPassportUrl("game/roleLevel");
        params.setTokenID();
        params.setPlatformId();
        params.setGameInfo();
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LogUtil.debugLog("LevelUp请求成功");
                if (callback != null) {
                    callback.success(null);
                }
            }

            @Override
            public void failed(int code, String error) {
                if (callback != null) {
                    callback.failed(code, error);
                }
            }
        });
    }

    /**
     * The heartbeat carries user name, device model, operator and network type along with token,
     * game info and device number.
     */
    public static void send(final boolean refresh) {
        final SdkSession session = SdkSession.getInstance();
        Params params = new Params();
        params.setPassportUrl("stat/gameHeart");
        params.setTokenID();
        params.setGameInfo();
        params.setDeviceNo();
        params.setKV("un", session.getUserName());
        params.setKV("mt", Build.MODEL);
        params.setKV("no", DeviceUtil.getOperators(session.getAppContext()));
        params.setKV("nw", NetworkUtils.getNetworkType(session.getAppContext()));
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LogUtil.debugLog(TAG, "post_success");
                // A token refresh follows only a successful heartbeat; if that post fails, the
                // refresh waits for the next heartbeat.
                if (refresh){
                    TokenRefresh.refresh(null);
                }
            }

            // Failures are dropped without a log or retry; GameHeart arms the next alarm
            // regardless, so the heartbeat is simply sent again later.
            @Override
            public void failed(int code, String error) {
            }
        });
    }

    public static void enterGame(final IRequestListener<String> listener) {
        final Context context = SdkSession.getInstance().getAppContext();
        Params params = new Params();
        params.setPassportUrl("game/enterGame");
        params.setTokenID();
        params.setGameInfo();
        params.setSourceInfo(true, false);
        params.setDeviceNo();
        params.setLocalId();
        params.setLongLatitude();
        params.setPlatformId();
        params.setKV("nw", NetworkUtils.getNetworkType(context));
        params.setKV("no", DeviceUtil.getOperators(context));
        params.setKV("mt", Build.MODEL);
        // sysv is the numeric Android API level.
        params.setKV("sysv", Build.VERSION.SDK_INT);
        HttpClient.postGetMap(params, new IRequestListener<Map<String,String>>() {
            @Override
            public void success(Map<String, String> data) {
                if (data != null) {
                    Context appContext = SdkSession.getInstance().getAppContext();
                    String serverId = data.get("server_id");
                    String payId = data.get("pay_sort");
                    String roleKey = data.get("role_id");
                    String session = data.get("session_id");
                    String createRole = data.get("isFirstRole");

                    // Role-creation events go to Adjust and Firebase only when isFirstRole is
                    // exactly "1" and an app context exists; any other value, or none, sends
                    // nothing.
                    if (appContext != null && !TextUtils.isEmpty(createRole) && createRole.equals("1")) {
                        AdjustMgr.getInstance().createRole();
                        FirebaseMgr.getInstance().createRoleEvent();
                    }

                    // Both server_id and role_id must be non-empty; a null map or either id
                    // missing falls through to failed with code 0 and the 1005 message.
                    if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(roleKey)) {
                        if (TextUtils.isEmpty(session)) {
                            // A missing session_id becomes the current time in whole seconds, e.g.
                            // 1234567890123 ms gives "1234567890".
                            session = String.valueOf(System.currentTimeMillis() / 1000);
                        }
                        // Updating the existing GameInfo keeps any fields not set here; pay_sort
                        // is written even when absent, which stores null.
                        GameInfo old = SdkSession.getInstance().getGameInfo();
                        if (old == null) {
                            old = new GameInfo();
                        }
                        old.serverId = serverId;
                        old.paySort = payId;
                        old.sdkRoleId = roleKey;
                        old.sdkSessionId = session;
                        // The info is stored before the listener runs, so its success handler
                        // already sees the new ids; the heartbeat starts afterwards.
                        SdkSession.getInstance().setGameInfo(old);
                        if (listener != null) {
                            listener.success(null);
                        }
                        if (appContext != null) {
                            GameHeart.registerAndSend(appContext);
                        }
                        return;
                    }
                }

                if (listener != null) {
                    listener.failed(0, "Unknown response error(1005)");
                }
            }

            @Override
            public void failed(int code, String error) {
                if (listener != null) {
                    // The transport error code is replaced by 0; only the message passes on.
                    listener.failed(0, error);
                }
            }
        });
    }

    /**
     * 异步刷新token
     */
    public static void tokenRefresh(final IRequestListener<String> listener) {
        final SdkSession session = SdkSession.getInstance();
        final String userName = session.getUserName();
        Params params = new Params();
        params.setPassportUrl("sdk/refreshToken");
        // ut is 2 when the user name passes the phone-number check and 1 otherwise.
        params.setKV("ut", VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1);
        params.setKV("un", userName);
        LoginUserInfo currUser = UserDBHelper.getUser(session.getAppContext(), userName);
        String autoToken = null, passwd = null;
        // Without a stored user record both pw and at are sent as null.
        if (currUser != null) {
            autoToken = currUser.autoToken;
            passwd = currUser.passwd;
        }
        params.setKV("pw", passwd);
        params.setKV("at", autoToken);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LogUtil.errorLog(TAG, "TokenRefresh success");
                if (data != null) {
                    String newToken = data.get("token");
                    // An empty or missing token counts as failure even though the request itself
                    // succeeded.
                    if (!TextUtils.isEmpty(newToken)) {
                        SdkSession.getInstance().setToken(newToken);
                        if (listener != null) {
                            listener.success(null);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.failed(0, "Unknown response error(1005)");
                }
            }

            @Override
            public void failed(int code, String error) {
                LogUtil.errorLog(TAG, "TokenRefresh fail：" + error);
                if (listener != null) {
                    listener.failed(code, error);
                }
            }
        });
    }

    /**
     * Sends the same request as tokenRefresh but takes HttpClient.postSyncJson's result directly
     * and returns true only when a non-empty token came back and was stored; a failed request,
     * null data or a missing token all return false.
     */
    public static boolean tokenRefreshSync() {
        final SdkSession session = SdkSession.getInstance();
        final String userName = session.getUserName();
        Params params = new Params();
        params.setPassportUrl("sdk/refreshToken");
        params.setKV("ut", VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1);
        params.setKV("un", userName);
        LoginUserInfo currUser = UserDBHelper.getUser(session.getAppContext(), userName);
        String autoToken = null, passwd = null;
        if (currUser != null) {
            autoToken = currUser.autoToken;
            passwd = currUser.passwd;
        }
        params.setKV("pw", passwd);
        params.setKV("at", autoToken);
        RequestSyncResult<JSONObject> result = HttpClient.postSyncJson(params);
        if (result.isSuccess()) {
            JSONObject data = result.data;
            if (data != null) {
                String newToken = data.optString("token", "");
                if (!TextUtils.isEmpty(newToken)) {
                    SdkSession.getInstance().setToken(newToken);
                    return true;
                }
            }
        }
        return false;
    }
}
