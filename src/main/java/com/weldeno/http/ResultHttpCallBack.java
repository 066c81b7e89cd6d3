package com.weldeno.http;

import com.weldeno.utils.JsonUtil;
import com.weldeno.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the body as {"status", "msg", "data"}: status 200 hands convertData to the listener, any
 * other status goes to onFailure (a stale token is refreshed there and the request re-sent).
 */
public abstract class ResultHttpCallBack<T> extends BaseHttpCallBack<T> {

    private static final String TAG = ResultHttpCallBack.class.getSimpleName();

    public ResultHttpCallBack(Params params, IRequestListener<T> listener) {
        super(params, listener);
    }

    @Override
    protected void handleResult(String result) {
        JSONObject json;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            LogUtil.debugLog(TAG, "handleResult: not json, " + e.getMessage());
            onFailure(0, "Unknown response error(1003)");
            return;
        }
        int status = JsonUtil.getStatusCode(json);
        if (status != 200) {
            onFailure(status, JsonUtil.getServerMsg(json));
            return;
        }
        if (listener != null) {
            listener.success(convertData(json));
        }
    }

    /**
     * @param json the whole response object
     */
    protected abstract T convertData(JSONObject json);
}
