/*
 * Turns a JSON reply into a string map for the listener: convertData pulls the data object out
 * through JsonUtil and flattens it, and a token refresh re-posts the same params through
 * HttpClient.postGetMap.
 */
package com.weldeno.http;

import com.weldeno.utils.JsonUtil;

import java.util.Map;

import org.json.JSONObject;

public class MapHttpCallBack extends ResultHttpCallBack<Map<String, String>> {
    public MapHttpCallBack(Params params, IRequestListener<Map<String, String>> listener) {
        super(params, listener);
    }

    @Override
    protected void doTokenRefreshAction() {
        HttpClient.postGetMap(params, listener);
    }

    @Override
    protected Map<String, String> convertData(JSONObject json) {
        JSONObject data = JsonUtil.getJsonData(json);
        return JsonUtil.getMapFromJson(data);
    }
}
