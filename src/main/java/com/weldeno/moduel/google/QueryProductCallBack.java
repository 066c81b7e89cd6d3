/*
 * Product lookup outcome: the billing library's SkuDetails, or a failure code and message.
 */
package com.weldeno.moduel.google;

import com.android.billingclient.api.SkuDetails;

public interface QueryProductCallBack {
    void success(SkuDetails skuDetails);

    void failed(int code, String msg);
}
