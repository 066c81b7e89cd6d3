package com.raldeto.util;

public class CommonUtil {
    public static final String GAME_TAG = "RaldetoGame";

    /** Base of the resource CDN, without a trailing slash. */
    public static String getCdnUrl() {
        return System.getProperty("sdk.cdn.url", "https://cdn.sdk.example");
    }
}
