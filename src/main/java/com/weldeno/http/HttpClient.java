/*
 * Sends signed requests built from Params. Each body is made the same way: the data map is signed,
 * the signature is stored back into the map as "sn", and the map is serialized to JSON,
 * Base64-encoded and sent as the single "data" field. The asynchronous posts differ only in the
 * callback that parses the response. postSyncJson blocks and returns a RequestSyncResult, using
 * negative local codes for failures and retrying after each successful synchronous token refresh.
 * The WebView helpers put the same payload into a POST body or a query string.
 */
package com.weldeno.http;

import android.text.TextUtils;
import android.webkit.WebView;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.TokenRefresh;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.JsonUtil;
import com.weldeno.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {


    private static final String TAG = HttpClient.class.getSimpleName();

    public static void postGetJson(Params params, IRequestListener<JSONObject> listener) {
        LogUtil.debugLog(TAG, "postGetJson:" + params.getUrl());
        // A new HttpUtils per call, configured with this request's timeout.
        HttpUtils httpExe = new HttpUtils(params.getTimeOut());

        RequestParams requestParams = getRequestParams(params.getData());
        httpExe.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new JsonHttpCallBack(params, listener));
    }

    public static void postGetJsonArray(Params params, IRequestListener<JSONArray> listener) {
        LogUtil.debugLog(TAG, "postGetJsonArray:" + params.getUrl());
        HttpUtils httpExe = new HttpUtils(params.getTimeOut());

        RequestParams requestParams = getRequestParams(params.getData());
        httpExe.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new JsonArrayHttpCallBack(params, listener));
    }

    public static void postGetMap(Params params, IRequestListener<Map<String, String>> listener) {
        LogUtil.debugLog(TAG, "postGetMap:" + params.getUrl());
        HttpUtils httpExe = new HttpUtils(params.getTimeOut());

        RequestParams requestParams = getRequestParams(params.getData());
        httpExe.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new MapHttpCallBack(params, listener));
    }

    public static void postGetString(Params params, IRequestListener<String> listener) {
        LogUtil.debugLog(TAG, "postGetString:" + params.getUrl());
        HttpUtils httpExe = new HttpUtils(params.getTimeOut());

        RequestParams requestParams = getRequestParams(params.getData());

        httpExe.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new BaseHttpCallBack(params, listener));
    }


    public static RequestSyncResult<JSONObject> postSyncJson(Params params) {
        LogUtil.debugLog(TAG, "postSyncJson: url_" + params.getUrl());
        String result = null;

        HttpUtils httpExe = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        RequestSyncResult<JSONObject> resultBean = new RequestSyncResult<JSONObject>();
        try {
            // sendSync blocks the calling thread, and Android forbids network calls on the main
            // thread, so callers must use a background thread.
            ResponseStream resStream = httpExe.sendSync(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams);
            try {
                result = resStream.readString();
            } finally {
                // Closed in finally so the stream is released even when readString throws; that
                // IOException is caught below as code -1.
                resStream.close();
            }
            // Local codes: -1 IO failure, -2 HttpException, -3 empty body, -4 unparsable JSON, -5
            // failed token refresh. Otherwise the server's own code is passed through.
            if (TextUtils.isEmpty(result)) {
                resultBean.code = -3;
                resultBean.msg = "Lỗi không rõ";
            } else {
                JSONObject jsonResult;
                try {
                    jsonResult = new JSONObject(result);
                    resultBean.code = JsonUtil.getStatusCode(jsonResult);
                    resultBean.msg = JsonUtil.getServerMsg(jsonResult);

                    // Only 200 fills data; any other server code leaves data unset and keeps the
                    // server's msg.
                    if (resultBean.code == 200) {
                        resultBean.data = JsonUtil.getJsonData(jsonResult);
                    } else if (HttpConsts.isTokenInvalid(resultBean.code, resultBean.msg)) {
                        if (TokenRefresh.tokenRefreshSync()) {
                            params.setTokenID();
                            params.clearSn();
                            // The recursive call rebuilds and re-signs the body after setTokenID
                            // and clearSn update params. Each further retry needs another
                            // successful synchronous refresh.
                            return postSyncJson(params);
                        } else {
                            // Only the code is replaced; msg keeps the server's token error text.
                            resultBean.code = -5;
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.errorLog(TAG, "postSyncJson: JSONException_" + e.getMessage() + ", result_" + result);
                    resultBean.code = -4;
                    resultBean.msg = "Lỗi không rõ";
                }
            }
        } catch (IOException e) {
            resultBean.code = -1;
            resultBean.msg = "Lỗi không rõ";
            LogUtil.errorLog(TAG, "postSync IOException_" + e.getMessage());
        } catch (HttpException e) {
            resultBean.code = -2;
            resultBean.msg = getExceptionMsg(e, null);
            LogUtil.errorLog(TAG, "postSync HttpException_" + e.getMessage());
        }
        LogUtil.debugLog(TAG, "postSync: result_" + result + ", msg:" + resultBean.msg);
        return resultBean;
    }

    public static void postWebUrl(WebView webView, Params params) {
        // Same Base64 payload as the async posts, sent as a form-style body "data=<payload>".
        String sParams = "data=" + getBodyParameter(params.getData());
        webView.postUrl(params.getUrl(), sParams.getBytes());
    }

    public static void getWebUrl(WebView webView, Params params) {
        String sParams = "?data=" + getBodyParameter(params.getData());
        webView.loadUrl(params.getUrl() + sParams);
    }

    private static RequestParams getRequestParams(Map<String, String> dataMap) {
        RequestParams requestParams = new RequestParams();
        String byteData = getBodyParameter(dataMap);
        requestParams.addBodyParameter("data", byteData);

        return requestParams;
    }

    /**
     * The signature is computed over the map as passed in, then written into the caller's map as
     * "sn", so the map is modified by every call.
     */
    private static String getBodyParameter(Map<String, String> dataMap) {
        String dataStr = convertMapToString(dataMap);
        String sn = signAppKey(dataStr);
        dataMap.put("sn", sn);
        JSONObject jsonObject = new JSONObject(dataMap);
        String params = jsonObject.toString();
        LogUtil.debugLog(TAG, "post: params_" + params);

        return CryptionUtil.enBase64(params);
    }


    private static String signAppKey(String data) {
        // The app key is appended with no separator, then MD5-hashed and upper-cased. For example,
        // "a=1&b=2" is hashed as "a=1&b=2" followed directly by the key.
        data = data + SdkSession.getInstance().getAppKey();
        data = CryptionUtil.encodeMd5(data);
        return data.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Keys are sorted in natural String order and joined as key=value with "&". For example,
     * {"b":"2","a":"1"} gives "a=1&b=2". A null value is appended as "null", and a null or empty
     * map gives "".
     */
    private static String convertMapToString(Map<String, String> data) {
        if (data == null || data.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        Set<String> keySet = data.keySet();
        Object[] keyArr = keySet.toArray();
        Arrays.sort(keyArr);
        for (int i = 0; i < keyArr.length; i++) {
            if (i != 0) {
                sb.append("&");
            }
            Object key = keyArr[i];
            sb.append(key).append("=").append(data.get(key));
        }
        return sb.toString();
    }

    /**
     * An exception takes precedence, and errorMsg is only read when the exception is null.
     * Exception causes map to codes 1010 to 1016. A bare message gives 1017 if it reads like Java
     * or .NET exception text, and 1018 otherwise. When both are null or empty, the generic message
     * is returned.
     */
    public static String getExceptionMsg(HttpException exception, String errorMsg) {
        String msg = "Lỗi không rõ";
        if (exception != null) {
            LogUtil.errorLog(TAG, "Request Exception:" + exception.getMessage());

            Throwable cause = exception.getCause();
            if (cause != null) {
                if (cause instanceof UnknownHostException) {
                    msg = "Lỗi mạng(1010)";
                } else if (cause instanceof ConnectTimeoutException) {
                    msg = "Lỗi mạng(1011)";
                } else if (cause instanceof SocketTimeoutException) {
                    msg = "Lỗi mạng(1013)";
                } else if (cause instanceof NoHttpResponseException) {
                    msg = "Lỗi mạng(1014)";
                } else {
                    msg = "Lỗi mạng(1015)";
                }
            } else {
                msg = "Lỗi mạng(1016)";
            }
        } else if (!TextUtils.isEmpty(errorMsg)) {
            LogUtil.errorLog(TAG, "Request Exception errorMsg: " + errorMsg);

            String emLower = errorMsg.toLowerCase(Locale.ENGLISH);
            if (emLower.contains("java")
                    || emLower.contains("exception")
                    || emLower.contains(".net")) {
                msg = "Lỗi không rõ(1017)";
            } else {
                msg = "Lỗi không rõ(1018)";
            }
        }
        return msg;
    }

    /**
     * Returns the encoded payload without sending it; like the posts, it writes "sn" into the data
     * map.
     */
    public static String getWebData(Params params) {
        return getBodyParameter(params.getData());
    }
}
