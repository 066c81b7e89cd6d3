// Stand-in for the pool framework's channel config, read from pool_config.json on the class path.
package com.sybevio.app.sdk.framework;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class PoolSdkConfig {
    private static JSONObject config;

    /**
     * The value as text (a nested object as JSON text), or null when the key is missing.
     */
    public static String getConfigByKey(String key) {
        Object value = load().opt(key);
        return value == null ? null : value.toString();
    }

    private static synchronized JSONObject load() {
        if (config == null) {
            try (InputStream in = PoolSdkConfig.class.getResourceAsStream("pool_config.json")) {
                config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                PoolSdkLog.logError("pool_config.json unreadable: " + e);
                return new JSONObject();
            }
        }
        return config;
    }
}
