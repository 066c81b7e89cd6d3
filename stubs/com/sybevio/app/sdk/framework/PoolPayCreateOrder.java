// Stand-in for the pool framework's order creation: no server, the order is made locally.
package com.sybevio.app.sdk.framework;

import android.app.Activity;

import java.util.UUID;

public class PoolPayCreateOrder {
    private final PoolPayInfo payInfo;
    private final String sdkUserId;
    private final String url;

    public PoolPayCreateOrder(PoolPayInfo payInfo, String sdkUserId, String url) {
        this.payInfo = payInfo;
        this.sdkUserId = sdkUserId;
        this.url = url;
    }

    /**
     * Answers at once with a new query id and the products of pool_config.json.
     */
    public void createOrder(Activity activity, PoolPayOrderListener listener) {
        String products = PoolSdkConfig.getConfigByKey("products");
        if (products == null) {
            listener.onCreateOrderFailed("no products configured");
            return;
        }
        String queryId = UUID.randomUUID().toString().replace("-", "");
        PoolSdkLog.logInfo("createOrder " + url + " user=" + sdkUserId + " amount=" + payInfo.getAmount() + " queryId=" + queryId);
        listener.onCreateOrderSuccess(new PoolPayOrderInfo(queryId, products));
    }
}
