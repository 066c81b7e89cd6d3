/*
 * Turns resource names into ids at run time, using getIdentifier against the host app's package.
 * This covers ids, layouts, styles, drawables and strings.
 */
package com.weldeno.utils;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package.
 */
public class ViewUtil {

    private static int getRs(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdRs(Context context, String name) {
        return getRs(context, name, "id");
    }

    public static int getLayoutRs(Context context, String name) {
        return getRs(context, name, "layout");
    }

    public static int getStyleRs(Context context, String name) {
        return getRs(context, name, "style");
    }

    public static int getDrawableRs(Context context, String name) {
        return getRs(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        return context.getString(getRs(context, name, "string"));
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5 gives
        // 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
