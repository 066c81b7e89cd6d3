/*
 * Adapts an xUtils string response to an IRequestListener. Missing or empty bodies and transport
 * errors become onFailure calls, while a non-empty body goes to handleResult. handleResult is
 * protected, so a subclass can replace the parsing. Failures that HttpConsts classifies as
 * token-invalid are not reported directly: a token refresh runs instead. If the refresh succeeds,
 * the same Params are updated and resent; if it fails, the original error message is reported.
 */
package com.weldeno.http;

import android.text.TextUtils;

import com.weldeno.moduel.game.TokenRefresh;
import com.weldeno.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

class BaseHttpCallBack<T> extends RequestCallBack<String> {

    private static final String TAG = BaseHttpCallBack.class.getSimpleName();
    protected IRequestListener<T> listener;
    protected Params params;

    public BaseHttpCallBack(Params params, IRequestListener<T> listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        if (responseInfo == null) {
            LogUtil.debugLog(TAG, "onSuccess: responseInfo null");
            // Code 0 marks a missing or empty body, as opposed to transport failures, which arrive
            // as -1.
            onFailure(0, "Unknown response error(1001)");
            return;
        }

        String result = responseInfo.result;
        if (TextUtils.isEmpty(result)) {
            LogUtil.debugLog(TAG, "onSuccess: result null");
            onFailure(0, "Unknown response error(1002)");
            return;
        }
        LogUtil.debugLog(TAG, "onSuccess:" + result.replace("\n", ""));
        handleResult(result);
    }

    @SuppressWarnings("unchecked")
    protected void handleResult(String result) {
        // The cast is erased and converts nothing, so the listener receives the raw response
        // String.
        T t = (T) result;
        listener.success(t);
    }

    @Override
    public void onFailure(HttpException exception, String s) {
        String errorMsg = HttpClient.getExceptionMsg(exception, s);
        onFailure(-1, errorMsg);
    }

    protected void onFailure(int code, String errorMsg) {
        LogUtil.debugLog(TAG, "onFailure: code:" + code + ", errorMsg:" + errorMsg);
        // The token check comes before the listener null check, so a refresh is attempted even
        // without a listener.
        if (HttpConsts.isTokenInvalid(code, errorMsg)) {
            handleTokenError(errorMsg);
            return;
        }
        if (listener != null) {
            listener.failed(code, errorMsg);
        }
    }

    protected void handleTokenError(final String errorMsg) {
        LogUtil.debugLog(TAG, "handleTokenError");
        TokenRefresh.refresh(new IRequestListener<String>() {
            @Override
            public void success(String t) {
                LogUtil.debugLog(TAG, "handleTokenError refresh success");
                params.setTokenID();
                params.clearSn();
                doTokenRefreshAction();
            }

            @Override
            public void failed(int code, String s) {
                LogUtil.debugLog(TAG, "handleTokenError failed:" + s + ", code:" + code);
                if (listener != null) {
                    // The code comes from the refresh failure, but the message is the original
                    // request's errorMsg, not s.
                    listener.failed(code, errorMsg);
                }
            }
        });
    }

    protected void doTokenRefreshAction() {//token刷新成功后重新发送请求
        // Resends via postGetString, whose new callback is again a BaseHttpCallBack, so another
        // token failure there starts another refresh.
        HttpClient.postGetString(params, (IRequestListener<String>) listener);
    }
}
