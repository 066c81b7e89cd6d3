/*
 * Typed request outcome: the data, or a failure code with its message.
 */
package com.weldeno.http;

public interface IRequestListener<T> {
    void success(T t);

    void failed(int code, String msg);
}
