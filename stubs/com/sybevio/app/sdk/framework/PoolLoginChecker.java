// Stand-in for the pool framework's login check: no server, the info itself is checked.
package com.sybevio.app.sdk.framework;

import android.text.TextUtils;

public class PoolLoginChecker {
    private final PoolLoginInfo info;
    private final PoolLoginListener listener;

    public PoolLoginChecker(PoolLoginInfo info, PoolLoginListener listener) {
        this.info = info;
        this.listener = listener;
    }

    /**
     * Success when the info has an openId and a token.
     */
    public void startCheck() {
        if (TextUtils.isEmpty(info.getOpenId()) || TextUtils.isEmpty(info.getToken())) {
            PoolSdkLog.logError("login check failed");
            listener.onLoginFailed("login check failed: no openId or token");
        } else {
            listener.onLoginSuccess(info);
        }
    }
}
