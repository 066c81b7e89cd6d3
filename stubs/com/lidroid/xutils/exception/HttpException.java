// Stand-in for the xUtils HTTP library: a failed request (stubs/, see README).
package com.lidroid.xutils.exception;

/**
 * Either carries the network cause, or the HTTP status of a non-2xx answer with no cause.
 */
public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /**
     * The HTTP status, or 0 when the request failed before an answer.
     */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
