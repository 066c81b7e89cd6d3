package com.weldeno.moduel.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.weldeno.utils.LogUtil;

/**
 * Opens pages outside the SDK; only the system browser is used.
 */
public class WebActivity {

    public static void openByBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtil.errorLog("openByBrowser: no browser for " + url);
        }
    }
}
