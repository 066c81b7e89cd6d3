/*
 * Thin wrappers over Android logging. The one-argument forms use the fixed "RalleRoSDK" tag, and
 * the two-argument forms use the caller's tag.
 */
package com.weldeno.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "RalleRoSDK";

    public static void debugLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void debugLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void errorLog(String msg) {
        Log.e(TAG, msg);
    }

    public static void errorLog(String tag, String msg) {
        Log.e(tag, msg);
    }
}
