// Stand-in for the pool framework's SDK result listener (code 11 = init success).
package com.sybevio.app.sdk.framework;

public interface PoolSdkCallBackListener {
    void poolSdkCallBack(int code, String msg);
}
