// Stand-in for the xUtils HTTP library: real HTTP over HttpURLConnection (stubs/, see README).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Sends requests with the given time-out for both connecting and reading. Failures are reported as
 * HttpException: with the network cause, or with the HTTP status of a non-2xx answer.
 */
public class HttpUtils {

    private final int timeoutMs;

    public HttpUtils(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Returns nothing in this stub, unlike xUtils, whose send returns an HttpHandler that the
     * caller can use to cancel the request.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Runs the request on a worker thread; the callback is called on the main thread.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url,
                         final RequestParams params, final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                HttpException error = null;
                ResponseInfo<T> info = null;
                try {
                    HttpURLConnection conn = open(method, url, params);
                    ResponseStream stream = new ResponseStream(conn);
                    try {
                        info = new ResponseInfo<T>((T) stream.readString(), conn.getResponseCode());
                    } finally {
                        stream.close();
                    }
                } catch (HttpException e) {
                    error = e;
                } catch (IOException e) {
                    error = new HttpException(e);
                }
                final HttpException failure = error;
                final ResponseInfo<T> success = info;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callBack.onFailure(failure, failure.getMessage());
                        } else {
                            callBack.onSuccess(success);
                        }
                    }
                });
            }
        }, "HttpUtils").start();
    }

    /**
     * Blocks until the status line has arrived; the body is read from the returned stream.
     */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        return new ResponseStream(open(method, url, params));
    }

    /**
     * Makes one attempt per request in this stub, unlike xUtils, which by default retries a failed
     * request through its retry handler.
     */
    private HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection conn;
        byte[] body = params == null ? null : params.getBody();
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod(method.name());
            if (body != null) {
                conn.setDoOutput(true);
                // Streaming also stops the connection from silently re-sending the request.
                conn.setFixedLengthStreamingMode(body.length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
            conn.connect();
        } catch (SocketTimeoutException e) {
            ConnectTimeoutException timeout = new ConnectTimeoutException(e.getMessage());
            timeout.initCause(e);
            throw new HttpException(timeout);
        } catch (IOException e) {
            throw new HttpException(e);
        }
        int status;
        String message;
        try {
            if (body != null) {
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            status = conn.getResponseCode();
            message = conn.getResponseMessage();
        } catch (SocketTimeoutException e) {
            conn.disconnect();
            throw new HttpException(e);
        } catch (IOException e) {
            // The connection was made but no status line came back.
            conn.disconnect();
            NoHttpResponseException none = new NoHttpResponseException(url + " gave no response");
            none.initCause(e);
            throw new HttpException(none);
        }
        if (status < 200 || status >= 300) {
            conn.disconnect();
            throw new HttpException(status, status + " " + message);
        }
        return conn;
    }
}
