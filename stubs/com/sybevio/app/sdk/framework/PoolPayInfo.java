// Stand-in for the pool framework's payment request, filled by the host.
package com.sybevio.app.sdk.framework;

public class PoolPayInfo {
    private String amount, productName, orderID, productID, custom;

    public String getAmount() { return amount; }

    public void setAmount(String amount) { this.amount = amount; }

    public String getProductName() { return productName; }

    public void setProductName(String productName) { this.productName = productName; }

    public String getOrderID() { return orderID; }

    public void setOrderID(String orderID) { this.orderID = orderID; }

    public String getProductID() { return productID; }

    public void setProductID(String productID) { this.productID = productID; }

    public String getCustom() { return custom; }

    public void setCustom(String custom) { this.custom = custom; }
}
