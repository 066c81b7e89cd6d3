// Stand-in for the Google Play Billing library: a plain, unpaid store (stubs/, see README).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Products come from catalogue.json beside this class. A purchase flow ends USER_CANCELED unless a
 * test called payNextFlowForTest(). Bought, unconsumed purchases are kept for the process, as the
 * store keeps them for the account. Every answer reaches its listener on the main thread.
 */
public class BillingClient {

    private static final String TAG = "BillingClient";

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface FeatureType {
        String IN_APP_ITEMS_ON_VR = "inAppItemsOnVr";
    }

    private static final List<Purchase> unconsumed = new ArrayList<>();
    private static volatile boolean payNextFlow;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Only tests call this: the next purchase flow (the next launchBillingFlow call) pays instead
     * of being cancelled, unless the product is already owned.
     */
    public static void payNextFlowForTest() {
        payNextFlow = true;
    }

    /**
     * The context is ignored here, while the real library uses it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Nothing is checked here, while the real Builder throws when no listener was set or
         * pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every feature is reported as supported here, while the real client can answer
     * FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener skuListener) {
        final List<SkuDetails> found = new ArrayList<>();
        try {
            JSONArray catalogue = new JSONArray(readCatalogue());
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject product = catalogue.getJSONObject(i);
                if (params.skus.contains(product.getString("productId"))
                        && params.type.equals(product.getString("type"))) {
                    found.add(new SkuDetails(product.toString()));
                }
            }
        } catch (IOException | JSONException e) {
            // A missing or malformed catalogue throws here, while the real client reports failures
            // to the listener as a response code.
            throw new IllegalStateException("bad billing catalogue", e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                skuListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * Answers OK at once; the outcome of the flow reaches the PurchasesUpdatedListener later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown here: the outcome is settled at once from payNextFlow and
        // the unconsumed purchases.
        String sku = params.skuDetails.getSku();
        BillingResult outcome;
        List<Purchase> bought = null;
        synchronized (unconsumed) {
            boolean pay = payNextFlow;
            payNextFlow = false;
            boolean owned = false;
            for (Purchase p : unconsumed) {
                owned |= sku.equals(p.getProductId());
            }
            if (owned) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            } else if (pay) {
                Purchase purchase = buy(activity, params);
                unconsumed.add(purchase);
                bought = new ArrayList<>();
                bought.add(purchase);
                outcome = result(BillingResponseCode.OK, "");
            } else {
                outcome = result(BillingResponseCode.USER_CANCELED, "User canceled.");
            }
        }
        Log.i(TAG, "launchBillingFlow " + sku + ": " + outcome.getResponseCode());
        final BillingResult flowResult = outcome;
        final List<Purchase> purchases = bought;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(flowResult, purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> list;
        synchronized (unconsumed) {
            list = new ArrayList<>(unconsumed);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.purchaseToken;
        boolean dropped = false;
        synchronized (unconsumed) {
            for (int i = 0; i < unconsumed.size() && !dropped; i++) {
                if (unconsumed.get(i).getPurchaseToken().equals(token)) {
                    unconsumed.remove(i);
                    dropped = true;
                }
            }
        }
        final BillingResult answer = dropped ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(answer, token);
            }
        });
    }

    private Purchase buy(Activity activity, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", activity.getPackageName());
            json.put("productId", params.skuDetails.getSku());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            json.put("acknowledged", false);
            String text = json.toString();
            // The signature is a Base64 SHA-256 digest of the JSON, not an RSA signature that the
            // app's Play public key would verify.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            return new Purchase(text, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String readCatalogue() throws IOException {
        InputStream in = BillingClient.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            throw new IOException("catalogue.json not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
