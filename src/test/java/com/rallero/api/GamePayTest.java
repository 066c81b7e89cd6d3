/*
 * Drives the SDK's Google Play purchase path under Robolectric. A logged-in game calls
 * RalleRo.onlinePay and the test BillingClient either pays or cancels the next flow. The SDK then
 * verifies the order with the pay server and consumes the purchase, and the outcome reaches a
 * PayListener that writes into an AtomicReference. The pay server is read from the sdk.pay.url
 * system property, so tests point it at a closed loopback port to force verification network
 * failures, and the @After hook points it back at the shared server. Helpers poll the main looper
 * with waitFor and count ShadowLog lines to follow billing flows, verification failures and
 * analytics events.
 */
package com.rallero.api;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.weldeno.SdkTestCase;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.google.GoogleProductMgr;
import com.weldeno.moduel.google.PayListener;
import com.weldeno.moduel.logout.LogoutDialog;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.utils.ViewUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GamePayTest extends SdkTestCase {
    /**
     * The product every paid flow buys; owned() looks for this id followed by a quote in each
     * purchase's JSON.
     */
    private static final String GEM = "com.muugametest.gem60";

    /**
     * Runs after every test because the verify-failure tests repoint sdk.pay.url at a dead port,
     * and a failed assertion would otherwise leave that port in place for later tests.
     */
    @After
    public void restorePayServer() {
        System.setProperty("sdk.pay.url", server.getBaseUrl());
    }

    @Test
    public void onlinePayVerifiesAndConsumes() throws Exception {
        loginGame();
        AtomicReference<String> result = new AtomicReference<>();
        // Without this call the next flow ends as a user cancel, as the next test shows; with it
        // the flow is paid.
        BillingClient.payNextFlowForTest();
        pay("g-1", GEM, result);
        waitFor(() -> result.get() != null);
        // "ok:" comes from paySuccess and carries the game's own order number, not the SDK order.
        assertEquals("ok:g-1", result.get());
        // Verification is followed by consumption, so the store no longer lists the product as
        // owned.
        assertFalse(owned(GEM));
        // The revenue logged is the 22000 VND passed by pay(), written as a double.
        assertTrue(ShadowLog.getLogsForTag("Adjust").toString().contains("trackEvent y8r4hs revenue 22000.0 VND"));
    }

    @Test
    public void onlinePayReportsCancelAndUnknownProduct() throws Exception {
        loginGame();
        AtomicReference<String> result = new AtomicReference<>();
        // No payNextFlowForTest here, so the flow is canceled and payFail receives the billing
        // cancel code and message.
        pay("g-2", GEM, result);
        waitFor(() -> result.get() != null);
        assertEquals("fail:" + BillingClient.BillingResponseCode.USER_CANCELED + ":User canceled.", result.get());
        result.set(null);
        // A second product id that fails differently: code 30005 with the asserted message instead
        // of a cancel.
        pay("g-3", "com.muugametest.none", result);
        waitFor(() -> result.get() != null);
        assertEquals("fail:30005:query purchases list empty", result.get());
    }

    @Test
    public void verifyNetworkFailuresRetryTwiceThenAsk() throws Exception {
        loginGame();
        AtomicReference<String> result = new AtomicReference<>();
        // Failure counts are measured from this baseline so failures logged earlier in the process
        // don't satisfy the waits.
        long failures = networkFailures();
        payWhileVerifyFails("g-4", GEM, result);
        // Two silent retries: after each logged failure no alert is up yet, and idling 3 s of
        // looper time lets the next attempt run, so failure 1, idle, failure 2, idle, then the
        // dialog.
        for (int i = 1; i <= 2; i++) {
            final int n = i;
            waitFor(() -> networkFailures() == failures + n);
            assertFalse(ShadowDialog.getLatestDialog() instanceof CHAlertDialog);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // Once the silent retries are used up the verify dialog appears; its content only starts
        // with the resource text, so more is appended after it.
        CHAlertDialog dialog = showing(CHAlertDialog.class);
        assertEquals(ViewUtil.getString(activity, "ch_gp_verify_dialog_title"), text(dialog, "ch_alert_title"));
        assertTrue(text(dialog, "ch_alert_content").startsWith(ViewUtil.getString(activity, "ch_gp_verify_dialog_content")));
        // OK retries verification against the still-dead port, which fails again and opens a new
        // dialog instead of reusing the old one.
        click(dialog, "ch_alert_ok");
        CHAlertDialog again = showing(CHAlertDialog.class);
        assertNotSame(dialog, again);
        click(again, "ch_alert_cancel");
        // Cancel reports -1 with the (1015) message, the suffix HttpClientTest shows for a plain
        // IOException.
        assertEquals("fail:-1:Lỗi mạng(1015)", result.get());
        System.setProperty("sdk.pay.url", server.getBaseUrl());
        // With the server back, queryPurchases finds the paid purchase still in the store and
        // verifies it, so the same listener now receives paySuccess for g-4 and the product is
        // consumed.
        GoogleProductMgr.getInstance().queryPurchases();
        waitFor(() -> result.get().startsWith("ok"));
        assertEquals("ok:g-4", result.get());
        assertFalse(owned(GEM));
    }

    @Test
    public void eachNetworkRetryVerifiesItsOwnPurchase() throws Exception {
        loginGame();
        AtomicReference<String> result = new AtomicReference<>();
        try {
            // The second order runs after the first one's retry, so a retry that still carried g-8
            // would make the assertion see ok:g-8 while paying g-9.
            for (String order : new String[]{"g-8", "g-9"}) {
                result.set(null);
                long failures = networkFailures();
                payWhileVerifyFails(order, GEM, result);
                // Waits for a single failure only, then restores the server before the 3 s retry
                // delay runs out, so the first silent retry succeeds.
                waitFor(() -> networkFailures() > failures);
                System.setProperty("sdk.pay.url", server.getBaseUrl());
                // The silent retry must verify this purchase, not the one of the process's first network failure.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                // Stops on a result or once the latest dialog is gone, so a missing result shows
                // up at the assertion rather than as a timeout.
                waitFor(() -> result.get() != null || !ShadowDialog.getLatestDialog().isShowing());
                assertEquals("ok:" + order, result.get());
            }
        } finally {
            // Runs even when an assertion fails: leftover purchases get verified and consumed so
            // later tests don't start with GEM owned.
            GoogleProductMgr.getInstance().queryPurchases();
            waitFor(() -> !owned(GEM));
        }
    }

    @Test
    public void gameSessionRegistersEntersAndLevelsUp() throws Exception {
        loginGame();
        AtomicReference<Object> order = new AtomicReference<>();
        // price_amount_micros 22000000000 is 22000 VND at one million micros per unit.
        String gem = "{\"productId\":\"" + GEM + "\",\"price_amount_micros\":22000000000,\"price_currency_code\":\"VND\"}";
        // The pay server's reply is a list whose first element is the SDK order number handed to
        // buy().
        PayRequestApi.getOrder(1, "g-5", 1, "", "gem", new SkuDetails(gem), listener(order));
        waitFor(() -> order.get() != null);
        // Leaves a paid but unverified purchase in the store; the revenue wait further down shows
        // the session picks it up and verifies it.
        buy(new SkuDetails(gem), ((List<String>) order.get()).get(0));

        AtomicReference<String> result = new AtomicReference<>();
        RalleRo.rigsterServer("s1", "Server 1", gameTo(result));
        waitFor(() -> result.get() != null);
        assertEquals("success", result.get());
        result.set(null);
        RalleRo.enterGame(activity, "s1", "Server 1", "r1", "Hero", 3, enterTo(result));
        waitFor(() -> result.get() != null);
        assertEquals("success", result.get());
        // enterGame fills the session's GameInfo with server, role and session ids.
        GameInfo info = SdkSession.getInstance().getGameInfo();
        assertNotNull(info.serverId);
        assertNotNull(info.sdkRoleId);
        assertNotNull(info.sdkSessionId);
        AlarmManager alarms = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // enterGame also leaves an alarm scheduled with AlarmManager.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(ShadowLog.getLogsForTag("Adjust").toString().contains("trackEvent omt1bl"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("创建角色"));
        // waitFor rather than an assertion, because the purchase from buy() is verified
        // asynchronously; "22000." matches the amount derived from the micros.
        waitFor(() -> ShadowLog.getLogsForTag("Adjust").toString().contains("trackEvent y8r4hs revenue 22000."));
        assertFalse(owned(GEM));

        result.set(null);
        // updateLevel reports through the same GameCallBack used for server registration.
        RalleRo.updateLevel("Hero", 4, gameTo(result));
        waitFor(() -> result.get() != null);
        assertEquals("success", result.get());
    }

    @Test
    public void enterGameFailureOffersRetryAndExit() throws Exception {
        // Only startSdk, with no login, so enterGame fails and the retry dialog's content ends
        // with the server's "token invalid".
        startSdk();
        AtomicReference<String> result = new AtomicReference<>();
        RalleRo.enterGame(activity, "s1", "Server 1", "r1", "Hero", 3, enterTo(result));
        CHAlertDialog dialog = showing(CHAlertDialog.class);
        assertEquals(ViewUtil.getString(activity, "ch_enter_game_retry_dialog_title"), text(dialog, "ch_alert_title"));
        assertTrue(text(dialog, "ch_alert_content").endsWith("token invalid"));
        // OK retries, and the retry fails again with a fresh dialog.
        click(dialog, "ch_alert_ok");
        CHAlertDialog again = showing(CHAlertDialog.class);
        assertNotSame(dialog, again);
        // Cancel leads to the logout dialog, and confirming it calls exit on the callback.
        click(again, "ch_alert_cancel");
        click(showing(LogoutDialog.class), "ch_dialog_logout_ok");
        assertEquals("exit", result.get());
        assertFalse(again.isShowing());
    }

    /** Starts and logs in a new user; login is where the game's billing client is built. */
    private void loginGame() throws Exception {
        // Each test gets a new user, so purchases and sessions don't carry over between tests by
        // user.
        startSdk();
        registerNewUser();
        RalleRo.login(activity, null, false);
        // Closes whatever dialog login leaves showing so later showing() calls find the dialogs
        // the test expects.
        showing(Dialog.class).dismiss();
    }

    /** onlinePay with a paid flow, run only until the flow is launched; then the pay server goes away. */
    private void payWhileVerifyFails(String order, String product, AtomicReference<String> result) throws Exception {
        // Each launchBillingFlow writes a BillingClient log line, so a count above this baseline
        // means the flow has started.
        int flows = ShadowLog.getLogsForTag("BillingClient").size();
        BillingClient.payNextFlowForTest();
        pay(order, product, result);
        // Runs one looper task at a time instead of idle(), so it stops right after the flow
        // launches, before the pay server is switched away.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (ShadowLog.getLogsForTag("BillingClient").size() == flows) {
            assertTrue(System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        // Binding port 0 takes a free port, and try-with-resources closes it, leaving a loopback
        // URL with no listener where connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("sdk.pay.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
    }

    private static long networkFailures() {
        // Counts GoogleProductMgr log lines for verification failures with code 10005; the retry
        // tests wait on this count rising.
        return ShadowLog.getLogsForTag("GoogleProductMgr").stream().filter(l -> l.msg.startsWith("verify_order_failed:10005")).count();
    }

    private void pay(String order, String product, AtomicReference<String> result) {
        // Amount 22000 and currency VND are the values that appear in the Adjust revenue event.
        RalleRo.onlinePay(activity, order, product, 1, "gem", "x", "VND", 22000, new PayListener() {
            @Override
            public void paySuccess(String orderNo) {
                // The string form lets one AtomicReference hold either outcome and be compared
                // with assertEquals.
                result.set("ok:" + orderNo);
            }

            @Override
            public void payFail(int code, String msg) {
                result.set("fail:" + code + ":" + msg);
            }
        });
    }

    private static GameCallBack gameTo(AtomicReference<String> result) {
        // Records success or failed:msg so tests wait on one reference for any GameCallBack
        // outcome.
        return new GameCallBack() {
            @Override
            public void success() {
                result.set("success");
            }

            @Override
            public void failed(String msg) {
                result.set("failed:" + msg);
            }
        };
    }

    private static EnterGameCallBack enterTo(AtomicReference<String> result) {
        // Records success or exit; enterGameFailureOffersRetryAndExit expects exit after the
        // logout dialog is confirmed.
        return new EnterGameCallBack() {
            @Override
            public void success() {
                result.set("success");
            }

            @Override
            public void exit() {
                result.set("exit");
            }
        };
    }

    /** A paid purchase left in the store, as when the game stopped before its verification. */
    private void buy(SkuDetails sku, String sdkOrderNo) throws Exception {
        AtomicReference<List<Purchase>> bought = new AtomicReference<>();
        BillingClient.payNextFlowForTest();
        // Uses a BillingClient of its own whose listener only records the list, and puts the SDK
        // order number in the profile id of the flow.
        BillingClient.newBuilder(activity).setListener((r, list) -> bought.set(list)).build().launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(sku).setObfuscatedProfileId(sdkOrderNo).build());
        waitFor(() -> bought.get() != null);
    }

    private boolean owned(String product) throws Exception {
        AtomicReference<List<Purchase>> list = new AtomicReference<>();
        BillingClient.newBuilder(activity).build().queryPurchasesAsync(BillingClient.SkuType.INAPP, (r, l) -> list.set(l));
        waitFor(() -> list.get() != null);
        // Matching the id plus a closing quote keeps a product whose id merely starts with this
        // one from counting.
        return list.get().stream().anyMatch(p -> p.getOriginalJson().contains(product + "\""));
    }

    private String text(CHAlertDialog dialog, String id) {
        // Both dialog texts are read through the same resource-id lookup that click() uses.
        return ((TextView) view(dialog, id)).getText().toString();
    }
}
