/*
 * Checks how GoogleProductMgr handles a paid Play Billing purchase for an order the SDK server
 * does not know. When onlinePay finds the product already owned, it fails with -10004 and leaves
 * the purchase unconsumed. A pending copy of the purchase opens nothing and stays owned, while an
 * acknowledged copy is consumed without calling the earlier pay listener. buy() calls
 * BillingClient.payNextFlowForTest before launching the flow, and the test then waits for a paid
 * purchase in the flow's result. owned() checks store ownership through a fresh client query.
 */
package com.weldeno.moduel.google;

import android.app.Dialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.rallero.api.RalleRo;
import com.weldeno.SdkTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GoogleProductMgrTest extends SdkTestCase {
    /**
     * The same product id is used both to buy and to pay, so the store treats it as already owned.
     */
    private static final String GEM = "com.muugametest.gem300";

    @Test
    public void purchaseStateAndVerificationDecideConsumption() throws Exception {
        startSdk();
        registerNewUser();
        RalleRo.login(activity, null, false);
        // The dialog that login shows is closed before paying.
        showing(Dialog.class).dismiss();
        Purchase paid = buy();
        AtomicReference<String> result = new AtomicReference<>();
        // The store answers "already owned", the SDK re-queries it, and the server knows no such order.
        RalleRo.onlinePay(activity, "g-7", GEM, 1, "gem", "", "VND", 109000, new PayListener() {
            @Override
            public void paySuccess(String orderNo) {
                result.set("ok:" + orderNo);
            }

            @Override
            public void payFail(int code, String msg) {
                result.set("fail:" + code);
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals("fail:-10004", result.get());
        // The failure path leaves the purchase in the store.
        assertTrue(owned(paid));

        result.set(null);
        // Keeping the latest dialog lets the test prove that handling a pending purchase shows no
        // new one.
        Dialog latest = ShadowDialog.getLatestDialog();
        GoogleProductMgr.getInstance().handlePurchase(copy(paid, "purchaseState", Purchase.PurchaseState.PENDING));
        assertSame(latest, ShadowDialog.getLatestDialog());
        assertTrue(owned(paid));
        GoogleProductMgr.getInstance().handlePurchase(copy(paid, "acknowledged", true));
        // The acknowledged copy is consumed and no longer listed as owned.
        assertFalse(owned(paid));
        // That consumption reports nothing to the pay listener used above.
        assertNull(result.get());
    }

    /** A paid purchase in the store for an order the server never made. */
    private Purchase buy() throws Exception {
        AtomicReference<List<Purchase>> bought = new AtomicReference<>();
        BillingClient.payNextFlowForTest();
        BillingClient.newBuilder(activity).setListener((r, list) -> bought.set(list)).build().launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails("{\"productId\":\"" + GEM + "\"}"))
                        .setObfuscatedProfileId("no-such-order").build());
        waitFor(() -> bought.get() != null);
        // The first purchase in the flow's result is taken.
        return bought.get().get(0);
    }

    private boolean owned(Purchase purchase) throws Exception {
        AtomicReference<List<Purchase>> list = new AtomicReference<>();
        BillingClient.newBuilder(activity).build().queryPurchasesAsync(BillingClient.SkuType.INAPP, (r, l) -> list.set(l));
        waitFor(() -> list.get() != null);
        // Purchases are matched by token, because copy() changes other fields but keeps the token.
        return list.get().stream().anyMatch(p -> p.getPurchaseToken().equals(purchase.getPurchaseToken()));
    }

    private static Purchase copy(Purchase purchase, String key, Object value) throws Exception {
        // Rebuilds a Purchase from its original JSON with one key replaced, keeping the same
        // signature.
        return new Purchase(new JSONObject(purchase.getOriginalJson()).put(key, value).toString(), purchase.getSignature());
    }
}
