/*
 * Static request builders for the email features. Each method fills a Params object with a
 * passport path and short keys (e for the email, ac for the verification code, np for the new
 * password) and hands it to HttpClient, which reports the outcome to the caller's listener.
 * sendEmail and boundEmail attach the token ID, findAccount attaches the device number, and the
 * other three attach neither. findAccount is the only method that reshapes the response, turning
 * it into a ForgetEntry.
 */
package com.weldeno.moduel.email;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailRequestApi {

    public static void sendEmail(String email, final IRequestListener<JSONObject> listener) {
        Params params = new Params();
        params.setPassportUrl("user/bindEmail");
        params.setTokenID();
        params.setKV("e", email);
        HttpClient.postGetJson(params, listener);
    }

    public static void boundEmail(String email, String vCode, final IRequestListener<JSONObject> listener) {
        Params params = new Params();
        params.setPassportUrl("user/verifyEmail");
        params.setTokenID();
        params.setKV("ac", vCode);
        params.setKV("e", email);
        HttpClient.postGetJson(params, listener);
    }


    /**
     * sendCode and sendCodeByError hit the same account/sendCode path. They differ only in how
     * HttpClient returns the response: a string map here, or the raw string in sendCodeByError,
     * which ForgetDialog parses itself.
     */
    public static void sendCode(String email, final IRequestListener<Map<String, String>> listener) {
        Params params = new Params();
        params.setPassportUrl("account/sendCode");
        params.setKV("e", email);
        HttpClient.postGetMap(params, listener);
    }


    public static void sendCodeByError(String email, final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("account/sendCode");
        params.setKV("e", email);
        HttpClient.postGetString(params, listener);
    }

    public static void modifyPwd(String email, String vCode, String pwd, final IRequestListener<JSONObject> listener) {
        Params params = new Params();
        params.setPassportUrl("account/modifyPasswd");
        params.setKV("e", email);
        params.setKV("ac", vCode);
        params.setKV("np", pwd);
        HttpClient.postGetJson(params, listener);
    }

    public static void findAccount(final IRequestListener<ForgetEntry> listener) {
        Params params = new Params();
        params.setPassportUrl("account/findAccount");
        params.setDeviceNo();
        // The wrapper always passes a non-null ForgetEntry to success; when the response object is
        // null, its fields keep their defaults.
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject jsonObject) {
                ForgetEntry entry = new ForgetEntry();
                if (jsonObject != null) {
                    // optString gives an empty string when email is absent, which ForgetIdDialog
                    // treats as no service address.
                    entry.service = jsonObject.optString("email");
                    entry.accounts = parseJsonArr(jsonObject.optJSONArray("account"));
                }
                if (listener != null) {
                    listener.success(entry);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.failed(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Returns null rather than an empty list in three cases: the array is missing, it is empty, or
     * every item fails to parse. Items that are not objects, or that lack username, login_state or
     * last_login, are skipped one by one, and the list is created only on the first good item.
     */
    private static List<LoginHistory> parseJsonArr(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        List<LoginHistory> list = null;
        if (array.length() > 0) {

            for (int i = 0; i < array.length(); i++) {
                try {

                    LoginHistory entry = new LoginHistory();
                    JSONObject item = array.getJSONObject(i);
                    entry.email = item.getString("username");
                    entry.gameName = item.getString("login_state");
                    entry.lastTime = item.getString("last_login");
                    if (list == null) {
                        list = new ArrayList<LoginHistory>();
                    }
                    list.add(entry);
                } catch (JSONException e) {
                    // do nothing.
                }
            }
        }
        return list;
    }
}
