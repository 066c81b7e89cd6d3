/*
 * Delivers a response's data as a JSONObject and re-sends through postGetJson.
 */
package com.weldeno.http;

import com.weldeno.utils.JsonUtil;

import org.json.JSONObject;

public class JsonHttpCallBack extends ResultHttpCallBack<JSONObject> {
    public JsonHttpCallBack(Params params, IRequestListener<JSONObject> listener) {
        super(params, listener);
    }

    @Override
    protected void doTokenRefreshAction() {
        // Re-sends the same params to the same listener once the token has been refreshed.
        HttpClient.postGetJson(params, listener);
    }

    @Override
    protected JSONObject convertData(JSONObject json) {
        // The object is extracted by JsonUtil.getJsonData from the whole response.
        return JsonUtil.getJsonData(json);
    }
}
