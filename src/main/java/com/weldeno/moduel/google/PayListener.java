/*
 * Payment outcome: an order number, or a failure code and message.
 */
package com.weldeno.moduel.google;

public interface PayListener {
    void paySuccess(String orderNo);

    void payFail(int code, String msg);
}
