// Stand-in for the pool framework's created order.
package com.sybevio.app.sdk.framework;

public class PoolPayOrderInfo {
    private final String queryId;
    private final String products;

    public PoolPayOrderInfo(String queryId, String products) {
        this.queryId = queryId;
        this.products = products;
    }

    public String getQueryId() {
        return queryId;
    }

    /**
     * JSON text: product id to {"amount", "name"}.
     */
    public String getProducts() {
        return products;
    }
}
