// Stand-in for the Adjust SDK: each call is logged with tag Adjust (stubs/, see README).
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

/**
 * A tracked event is logged at INFO level as "trackEvent TOKEN" or
 * "trackEvent TOKEN revenue AMOUNT CURRENCY", so a test can read it through ShadowLog.
 */
public class Adjust {

    private static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate appToken " + config.appToken + " environment " + config.environment
                + " logLevel " + config.logLevel + " sendInBackground " + config.sendInBackground);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        String revenue = event.currency == null ? "" : " revenue " + event.revenue + " " + event.currency;
        Log.i(TAG, "trackEvent " + event.eventToken + revenue);
    }

    public static void setPushToken(String token, Context context) {
        Log.i(TAG, "setPushToken " + token);
    }
}
