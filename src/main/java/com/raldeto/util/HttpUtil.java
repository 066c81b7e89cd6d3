/*
 * Runs a blocking HTTP GET and hands the UTF-8 body to a listener, but only on a 2xx answer.
 */
package com.raldeto.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    public interface HttpListener {
        void onListener(String body);
    }

    /**
     * A blocking GET on the calling thread. The body (UTF-8) goes to the listener only on a 2xx
     * answer; failures are just logged.
     */
    public static void reqHttp(String url, HttpListener listener) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read are each capped at 10 seconds; a timeout surfaces as an IOException
            // and is only logged.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            // Non-2xx answers return without calling the listener, so a caller hears nothing on
            // failure.
            if (code < 200 || code >= 300) {
                Log.e(CommonUtil.GAME_TAG, "reqHttp " + url + " answered " + code);
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The bytes are decoded only after the whole body has been read, so multi-byte
            // characters are never split across buffers; the listener must be non-null here.
            listener.onListener(out.toString("UTF-8"));
        } catch (IOException e) {
            Log.e(CommonUtil.GAME_TAG, "reqHttp " + url + " failed: " + e);
        } finally {
            if (conn != null) {
                // Disconnecting in finally runs after a success, an error status or an exception.
                conn.disconnect();
            }
        }
    }
}
