/*
 * Persists the last location, the city and an IMEI flag through SpUtil under fixed keys.
 * saveLocation also stamps the current time, so getLocationLastTime reports when a location was
 * last written, or 0 if none ever was.
 */
package com.weldeno.local;

import android.content.Context;

import com.weldeno.utils.SpUtil;

public class DataStorage {
    private static final String KEY_LOCATION = "location_";
    private static final String KEY_LOCATION_TIMESTAMPS = "location_lasttime_";
    private static final String KEY_LOCATION_CITY = "location_city_";
    private static final String KEY_IMEI = "imei_";

    public static void saveCity(Context context, String name) {
        SpUtil.putString(context, KEY_LOCATION_CITY, name);
    }

    public static void saveLocation(Context context, String val) {
        SpUtil.putString(context, KEY_LOCATION, val);
        // Written right after the value, so the timestamp tracks only location saves, not city
        // saves.
        SpUtil.putLong(context, KEY_LOCATION_TIMESTAMPS, System.currentTimeMillis());
    }

    public static void IMEIActived(Context context) {
        SpUtil.putBoolean(context, KEY_IMEI, true);
    }

    public static String getCity(Context context) {
        // Returns "" when nothing has been saved, as getLocation does.
        return SpUtil.getString(context, KEY_LOCATION_CITY, "");
    }

    public static String getLocation(Context context) {
        return SpUtil.getString(context, KEY_LOCATION, "");
    }

    public static long getLocationLastTime(Context context) {
        return SpUtil.getLong(context, KEY_LOCATION_TIMESTAMPS, 0);
    }

    /**
     * False until IMEIActived has been called once; nothing here resets it.
     */
    public static boolean isIMEIActived(Context context) {
        return SpUtil.getBoolean(context, KEY_IMEI, false);
    }

}
