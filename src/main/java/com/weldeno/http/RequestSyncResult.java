package com.weldeno.http;

/**
 * Result of a blocking request: the server status (or a negative local error code), its message
 * and the data on success.
 */
public class RequestSyncResult<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == 200;
    }
}
