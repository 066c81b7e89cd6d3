package com.weldeno.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the server's response {"status": int, "msg": text, "data": ...} and the sdk/init data.
 */
public class JsonUtil {

    public static int getStatusCode(JSONObject json) {
        return json.optInt("status");
    }

    public static String getServerMsg(JSONObject json) {
        return json.optString("msg");
    }

    /**
     * The "data" object, or null when it is absent or not an object.
     */
    public static JSONObject getJsonData(JSONObject json) {
        return json == null ? null : json.optJSONObject("data");
    }

    /**
     * Every value as a string; JSON nulls are left out. Null for a null object.
     */
    public static Map<String, String> getMapFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!json.isNull(key)) {
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    public static String getGameUpdateUrl(JSONObject data) {
        return data.optString("update_url");
    }

    public static String getGameUpdateContent(JSONObject data) {
        return data.optString("update_content");
    }

    public static int getServerVersionCode(JSONObject data) {
        return data.optInt("version_code");
    }
}
