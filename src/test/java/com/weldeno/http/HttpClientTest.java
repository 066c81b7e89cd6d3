/*
 * Tests the SDK's HTTP layer. Params fill defaults for missing session data, and HttpClient turns
 * server replies into listener callbacks or sync results with distinct codes for bad bodies, HTTP
 * errors and signature failures. getExceptionMsg labels each exception kind with its own numeric
 * suffix.
 */
package com.weldeno.http;

import com.lidroid.xutils.exception.HttpException;
import com.weldeno.SdkTestCase;
import com.weldeno.local.SdkSession;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

public class HttpClientTest extends SdkTestCase {

    @Test
    public void paramsFillDefaultsAndFallbacks() {
        Params params = new Params();
        // With no session game or user info, numeric fields fall back to "0", ps to an empty
        // string, and a null value to an empty string; g is 20 and ln is vi.
        params.setSourceInfo(true, true);
        params.setGameInfo();
        params.setKV("n", (String) null);
        Map<String, String> data = params.getData();
        assertEquals("0", data.get("cu"));
        assertEquals("0", data.get("sid"));
        assertEquals("0", data.get("gv"));
        assertEquals("0", data.get("si"));
        assertEquals("", data.get("ps"));
        assertEquals("", data.get("n"));
        assertEquals("20", data.get("g"));
        assertEquals("vi", data.get("ln"));
    }

    @Test
    public void serverRepliesReachTheListener() throws Exception {
        SdkSession session = SdkSession.getInstance();
        // The app key must match the server's so the request signature is accepted.
        session.setAppKey(APP_KEY);
        // A good deviceActive reply reaches success as the raw JSON "{}".
        assertEquals("{}", post(active()));
        CDN.mkdirs();
        Files.write(new File(CDN, "note.txt").toPath(), "plain text".getBytes());
        Files.write(new File(CDN, "empty.txt").toPath(), new byte[0]);
        // A non-JSON body gives 1003 through the async path and code -4 through postSyncJson; an
        // empty body gives 1002.
        assertEquals("failed:0:Unknown response error(1003)", post(url(server.getBaseUrl() + "cdn/note.txt")));
        assertEquals(-4, HttpClient.postSyncJson(url(server.getBaseUrl() + "cdn/note.txt")).code);
        assertEquals("failed:0:Unknown response error(1002)", post(url(server.getBaseUrl() + "cdn/empty.txt")));
        // An unknown path fails with -1 and the (1016) suffix, the same one an HttpException with
        // status 500 gets.
        assertEquals("failed:-1:Lỗi mạng(1016)", post(url(server.getBaseUrl() + "no/such/path")));
        session.setAppKey("wrong");
        // With a wrong key the server's own code and message, 1001 bad sign, pass through both
        // async and sync calls.
        assertEquals("failed:1001:bad sign", post(active()));
        RequestSyncResult<?> sync = HttpClient.postSyncJson(active());
        assertEquals("1001 bad sign", sync.code + " " + sync.msg);
    }

    @Test
    public void exceptionMessagesTellTheKindOfFailure() {
        // Each cause type maps to its own suffix: unknown host 1010, connect timeout 1011, socket
        // timeout 1013, no response 1014, any other IOException 1015.
        assertEquals("Lỗi mạng(1010)", msg(new UnknownHostException("h")));
        assertEquals("Lỗi mạng(1011)", msg(new ConnectTimeoutException("c")));
        assertEquals("Lỗi mạng(1013)", msg(new SocketTimeoutException("r")));
        assertEquals("Lỗi mạng(1014)", msg(new NoHttpResponseException("n")));
        assertEquals("Lỗi mạng(1015)", msg(new IOException("o")));
        assertEquals("Lỗi mạng(1016)", HttpClient.getExceptionMsg(new HttpException(500, "500"), null));
        // With no exception the string argument is inspected: an EOFException name gives 1017,
        // another string 1018, and null gives the message with no suffix.
        assertEquals("Lỗi không rõ(1017)", HttpClient.getExceptionMsg(null, "java.io.EOFException"));
        assertEquals("Lỗi không rõ(1018)", HttpClient.getExceptionMsg(null, "closed"));
        assertEquals("Lỗi không rõ", HttpClient.getExceptionMsg(null, null));
    }

    private static String msg(Throwable cause) {
        // Wraps the cause in HttpException so getExceptionMsg reads the wrapped cause.
        return HttpClient.getExceptionMsg(new HttpException(cause), null);
    }

    private static Params active() {
        Params params = new Params();
        // A relative path, resolved against the passport URL.
        params.setPassportUrl("stat/deviceActive");
        params.setKV("dn", "d1");
        return params;
    }

    private static Params url(String url) {
        Params params = new Params();
        // An absolute URL, so requests can reach the CDN files or a path the server doesn't know.
        params.setUrl(url);
        return params;
    }

    private static String post(Params params) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        HttpClient.postGetJson(params, listener(result));
        // Either the success value or the failed:code:msg string from listener().
        waitFor(() -> result.get() != null);
        return result.get().toString();
    }
}
