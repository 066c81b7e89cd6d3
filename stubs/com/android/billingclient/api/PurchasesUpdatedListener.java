// Stand-in for the Google Play Billing library: outcome of a purchase flow (stubs/, see README).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    /** purchases is null unless the flow paid. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
