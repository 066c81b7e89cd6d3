/*
 * Lets the holder of a request stop it by calling cancel.
 */
package com.weldeno.http;

public interface ICancelable {
    void cancel();
}
