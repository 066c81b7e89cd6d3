/*
 * Delivers a response's "data" field as a JSONArray and re-sends through postGetJsonArray.
 */
package com.weldeno.http;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayHttpCallBack extends ResultHttpCallBack<JSONArray> {
    public JsonArrayHttpCallBack(Params params, IRequestListener<JSONArray> listener) {
        super(params, listener);
    }

    @Override
    protected void doTokenRefreshAction() {
        // Re-sends the same params to the same listener once the token has been refreshed.
        HttpClient.postGetJsonArray(params, listener);
    }

    @Override
    protected JSONArray convertData(JSONObject json) {
        // optJSONArray yields null when "data" is missing or is not an array.
        return json.optJSONArray("data");
    }
}
