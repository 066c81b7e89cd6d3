/*
 * Collects debug details into one newline-separated toast: SDK version, package name, app version,
 * source info, and app id and key. The package and source sections are left out when their lookup
 * yields null.
 */
package com.weldeno.moduel.logout;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.init.SourceInfo;
import com.weldeno.ui.widget.CHToast;

public class EggHelper {

    public static void showMsg(Context context) {
        StringBuilder sb = new StringBuilder();

        SdkSession session = SdkSession.getInstance();

        sb.append("sdk版本(Juhe):" + session.getSdkVersion());
        sb.append("\n游戏包名:" + context.getPackageName());
        // getPackageInfo returns null on any exception, so a failed lookup drops the two version
        // lines instead of aborting the toast.
        PackageInfo pkgInfo = getPackageInfo(context);
        if (pkgInfo != null) {
            sb.append("\n游戏版本Name:" + pkgInfo.versionName);
            sb.append("\n游戏版本Code:" + pkgInfo.versionCode);
        }
        SourceInfo sourceInfo = session.getSourceInfoEntry();
        if (sourceInfo != null) {
            sb.append("\nSourceId:" + sourceInfo.sourceId);
            sb.append("\nUserId:" + sourceInfo.userId);
            sb.append("\nSourceVersion:" + sourceInfo.version);
        }
        sb.append("\nAppId:" + session.getAppId());
        sb.append("\nAppKey:" + session.getAppKey());

        CHToast.show(context, sb.toString());
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pManager = context.getPackageManager();
            packageInfo = pManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            // The failure is only logged; the caller handles the null.
            e.printStackTrace();
        }
        return packageInfo;
    }

}
