/*
 * Wraps SharedPreferences. Each call fetches the same private "rallero_sdk" file and either reads
 * a value with the given default or writes one.
 */
package com.weldeno.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage in one private preferences file.
 */
public class SpUtil {
    private static final String FILE_NAME = "rallero_sdk";

    private static SharedPreferences sp(Context context) {
        // The platform returns the same shared instance for the same name, so values written are
        // visible to later reads.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return sp(context).getLong(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }
}
