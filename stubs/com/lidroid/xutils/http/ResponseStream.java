// Stand-in for the xUtils HTTP library: the body of a synchronous answer (stubs/, see README).
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ResponseStream {

    private final HttpURLConnection conn;
    private InputStream in;

    public ResponseStream(HttpURLConnection conn) {
        this.conn = conn;
    }

    /**
     * Reads the whole body as UTF-8.
     */
    public String readString() throws IOException {
        in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    public void close() throws IOException {
        try {
            if (in != null) {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
