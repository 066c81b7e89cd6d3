/*
 * Reads device details: time in seconds, operator name, a random id, and the Wi-Fi or Ethernet
 * hardware address by four different routes, plus a helper to hide the keyboard. Every MAC getter
 * passes its result through checkMac, so an empty value or the placeholder address comes back as
 * null. The MAC getters return null on the lookup or I/O errors they catch. None of them depends
 * on another, so they can be called in any order.
 */
package com.weldeno.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.UUID;

public class DeviceUtil {
    private static final String TAG = DeviceUtil.class.getSimpleName();
    /** What Android 6+ answers instead of the real address. */
    private static final String FAKE_MAC = "02:00:00:00:00:00";

    public static long getUnixTimestamp() {
        // Integer division truncates, so 12345 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The network operator's name, "" when there is none.
     */
    public static String getOperators(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * The advertising id cannot be read here, so a new random id is made on each call.
     */
    public static String getAdid(Context context) {
        return UUID.randomUUID().toString();
    }

    /** The Wi-Fi mac from WifiManager, or null. */
    public static String getMac1(Activity activity) {
        try {
            WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // The value still goes through checkMac, so the placeholder that newer systems report
            // also yields null.
            return info == null ? null : checkMac(info.getMacAddress());
        } catch (RuntimeException e) {
            LogUtil.errorLog(TAG, "getMac1:" + e.getMessage());
            return null;
        }
    }

    /** The hardware address of the wlan0 interface, or null. */
    public static String getMac2() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            // A missing interface and an empty address both lead to null below.
            byte[] hw = ni == null ? null : ni.getHardwareAddress();
            if (hw == null || hw.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : hw) {
                // A colon goes before every byte except the first, so the bytes 0x0a and 0xff give
                // "0a:ff".
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b & 0xff));
            }
            return checkMac(sb.toString());
        } catch (Exception e) {
            LogUtil.errorLog(TAG, "getMac2:" + e.getMessage());
            return null;
        }
    }

    public static String getMac3() {
        // Reads the first line of the sysfs address file for wlan0, or returns null when it cannot
        // be read.
        return readMac("/sys/class/net/wlan0/address");
    }

    public static String getMac4() {
        // Does the same read for the wired eth0 interface.
        return readMac("/sys/class/net/eth0/address");
    }

    private static String readMac(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            // Only the first line counts. Trimming strips surrounding spaces so checkMac compares
            // the bare address.
            return line == null ? null : checkMac(line.trim());
        } catch (IOException e) {
            // A missing or unreadable file gives null instead of an exception.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static String checkMac(String mac) {
        // Null, "" and the placeholder all map to null. Any other text passes through unchanged,
        // with no format check.
        return TextUtils.isEmpty(mac) || FAKE_MAC.equals(mac) ? null : mac;
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token picks the window whose soft keyboard is closed, and flag 0
            // asks for no special hiding rules.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
