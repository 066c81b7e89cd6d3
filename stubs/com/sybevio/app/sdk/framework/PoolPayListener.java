// Stand-in for the pool framework's payment result listener.
package com.sybevio.app.sdk.framework;

public interface PoolPayListener {
    void onPaySuccess(String orderNo);

    void onPayFailed(String custom, String msg);
}
