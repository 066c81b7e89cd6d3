/*
 * Sends the passport login and registration requests and turns their map responses into a local
 * session. Each public method fills Params with a path and fields and posts it, wrapping the
 * caller's listener in a RequestListener tagged with the login type. On success RequestListener
 * checks the required fields, saves or updates the account in the local user table by type, writes
 * token, name, id and phone-bind flag to SdkSession, and only then calls the caller's listener.
 */
package com.weldeno.moduel.login;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.moduel.firebase.FirebaseMgr;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.VerifyFormatUtil;

import java.util.Map;

public class LoginRequestApi {

    private static final String TAG = LoginRequestApi.class.getSimpleName();

    /**
     * Type tags that choose how RequestListener.success saves the account; register and normal
     * share the value 1.
     */
    private static final int TYPE_LOGIN_AUTO     = 0;
    private static final int TYPE_LOGIN_NORMAL   = 1;
    private static final int TYPE_LOGIN_REGISTER = 1;
    private static final int TYPE_LOGIN_THIRD    = 3;
    private static final int TYPE_LOGIN_GUEST    = 4;

    //普通账号注册
    public static void loginRegister(String userName, String passwd, IRequestListener<String> listener) {
          Params params = new Params();
          params.setPassportUrl("register/normalReg");
        //公共参数
         params.setPlatformId();
         params.setDeviceNo();
         params.setLongLatitude();
        //特定参数
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setKV("pw", passwd);
        params.setKV("un", userName);
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_REGISTER, userName, passwd, listener));
    }

    //普通账号登录
    public static void loginNormal(String userName, String passwd, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("login/normalLogin");

        params.setLongLatitude();
        params.setDeviceNo();

        params.setKV("pw", passwd);
        params.setKV("un", userName);
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_NORMAL, userName, passwd, listener));
    }

    // 自动登录
    public static void loginAuto(String userName, String autoToken, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("login/autoLogin");

        params.setLocalId();
        params.setLongLatitude();
        params.setDeviceNo();

        params.setKV("un", userName);
        params.setKV("at", autoToken);
        // The user-type field is 2 when the name passes the phone-number check and 1 otherwise.
        int type = VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1;// 手机号 or 其他账号
        params.setKV("ut", type);

        // No password is passed, so a successful auto-login only refreshes the saved auto token.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_AUTO, userName, null, listener));
    }

    // 第三方登录
    public static void loginThird(String type, String thirdId, String accessToken, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("login/thirdLogin");

        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setPlatformId();
        params.setDeviceNo();

        params.setKV("tp", type);
        params.setKV("ta", thirdId);
        params.setKV("tat", accessToken);
        // Name and password are unknown here; RequestListener takes the name (and, for saving, the
        // password) from the response.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_THIRD, null, null, listener));
    }

    // 游客登陆
    public static void loginGuest(IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("login/guestLogin");

        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setPlatformId();
        params.setDeviceNo();

        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_GUEST, null, null, listener));
    }

    /**
     * Adapts the map response into the String listener. It mutates its own userName and passwd
     * fields for third-party logins, so each instance serves a single request.
     */
    static class RequestListener implements IRequestListener<Map<String, String>> {

        private int type;
        private String userName;
        private String passwd;
        private IRequestListener<String> listener;

        public RequestListener(int type, String userName, String passwd, IRequestListener<String> listener) {
            this.type = type;
            this.userName = userName;
            this.passwd = passwd;

            this.listener = listener;
        }

        @Override
        public void success(Map<String, String> map) {
            String userId = null;
            String token = null;
            String autoToken = null;
            String isBind = null;
            if (map != null) {
                userId = map.get("userid");
                token = map.get("token");
                autoToken = map.get("auto_token");
                isBind = map.get("isBind");  //是否绑定手机

                // For third-party and guest logins the account name comes only from the response,
                // replacing the null passed in.
                if (type == TYPE_LOGIN_THIRD || type == TYPE_LOGIN_GUEST) {
                    userName = map.get("username");
                }
            }

            // A response without name, user id or token is turned into a failure with code 0, and
            // nothing is saved to the database or session.
            if (TextUtils.isEmpty(userName) ||
                TextUtils.isEmpty(userId) ||
                TextUtils.isEmpty(token)) {
                failed(0, "Unknown response error(1005)");
                return;
            }

            Context context = SdkSession.getInstance().getAppContext();

            LoginUserInfo info = UserDBHelper.getUser(context, userName);
            // Password accounts are saved as type 0 with the password sent and the new auto token;
            // an existing entry gets both fields overwritten. Because register and normal have the
            // same value, both go through this branch.
            if (type == TYPE_LOGIN_REGISTER || type == TYPE_LOGIN_NORMAL) {
                if (TextUtils.isEmpty(passwd)) {
                    // should never happen
                } else {
                    if (info == null) {// 登录N个不同的用户
                        info = new LoginUserInfo();
                        info.userName = userName;
                        info.passwd = passwd;
                        info.autoToken = autoToken;
                        info.type = 0;
                        UserDBHelper.addUser(context, info);
                    } else {
                        info.passwd = passwd;
                        info.autoToken = autoToken;
                        UserDBHelper.updateUser(context, info);
                    }
                }
            }
            else if (type == TYPE_LOGIN_AUTO) {
                // Only an account that already exists in the table is updated; an unknown name is
                // not added.
                if (info != null) {// 登录N个不同的用户
                    info.autoToken = autoToken;
                    UserDBHelper.updateUser(context, info);
                }
            }
            else if (type == TYPE_LOGIN_THIRD) {
                // The password to store comes from the response. isReg equal to "1" sends the
                // Facebook-register events. An existing entry keeps its old password and gets only
                // the new auto token.
                passwd = map.get("passwd");
                String register = map.get("isReg");
                if (!TextUtils.isEmpty(register) && register.equals("1")) {
                    //facebook register
                    AdjustMgr.getInstance().fbRegisterEvent();
                    FirebaseMgr.getInstance().fbRegisterEvent();
                }

                if (info == null) {// 登录N个不同的用户
                    info = new LoginUserInfo();
                    info.userName = userName;
                    info.passwd = passwd;
                    info.autoToken = autoToken;
                    info.type = 1;
                    UserDBHelper.addUser(context, info);
                } else {
                    info.autoToken = autoToken;
                    UserDBHelper.updateUser(context, info);
                }
            }
            else if (type == TYPE_LOGIN_GUEST) {
                // Guest accounts are saved as type 2 with no password, and only the auto token is
                // refreshed afterwards.
                if (info == null) {// 登录N个不同的用户
                    info = new LoginUserInfo();
                    info.userName = userName;
                    info.autoToken = autoToken;
                    info.type = 2;
                    UserDBHelper.addUser(context, info);
                } else {
                    info.autoToken = autoToken;
                    UserDBHelper.updateUser(context, info);
                }
            }

            // The session is written before the listener runs, so listeners can read the token and
            // user id straight from SdkSession.
            SdkSession session = SdkSession.getInstance();
            session.setToken(token);
            session.setUserName(userName);
            session.setUserId(userId);
            session.setIsBoundPhone(isBind);

            if (listener != null) {
                listener.success(userName);
            }
        }

        @Override
        public void failed(int code, String error) {
            // Failures from the HTTP layer and the local 1005 check both end here and pass the
            // code and message on unchanged.
            LogUtil.debugLog(TAG, "failed:" + error);
            if (listener != null) {
                listener.failed(code, error);
            }
        }
    }
}
