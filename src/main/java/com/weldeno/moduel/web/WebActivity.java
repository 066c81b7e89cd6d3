package com.weldeno.moduel.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens pages outside the SDK; only the system browser is used.
 */
public class WebActivity {

    public static void openByBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
