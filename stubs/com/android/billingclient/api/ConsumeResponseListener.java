// Stand-in for the Google Play Billing library: result of a consumption (stubs/, see README).
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
