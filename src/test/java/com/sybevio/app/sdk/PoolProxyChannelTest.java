/*
 * Exercises PoolProxyChannel, which forwards pool-framework calls to the SDK. Init reports through
 * a callback listener, and login goes through the selector dialog's guest button into a
 * PoolLoginInfo. Role data is dispatched by call type to level-up or enter-game requests, and
 * events, exit, switch and logout reach the SDK's dialogs and listeners. Pay turns an amount and
 * product name into a store product id before launching billing, and that matcher is also checked
 * directly through reflection.
 */
package com.sybevio.app.sdk;

import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.weldeno.SdkTestCase;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.login.SelectorLoginDialog;
import com.weldeno.moduel.logout.LogoutDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PoolProxyChannelTest extends SdkTestCase {
    /**
     * A process-wide singleton, so listeners set by one test stay set on the same instance.
     */
    private final PoolProxyChannel channel = PoolProxyChannel.getInstance();
    /**
     * Collects callbacks in order; the channel test ends by waiting for its size.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void channelCallsReachTheSdk() throws Exception {
        // Init results are stored as "init" plus the code, so the wait below looks for code 11.
        channel.setCallBackListener((code, msg) -> events.add("init" + code));
        channel.setLogoutListener(() -> events.add("logout"));
        channel.applicationStart(activity.getApplication());
        channel.onCreate(activity);
        waitFor(() -> events.contains("init11"));
        PoolLoginInfo info = guestLogin();
        SdkSession session = SdkSession.getInstance();
        assertEquals(session.getUserName(), info.getUserName());
        // A guest login gets a generated name with the guest_ prefix, and the channel copies name,
        // user id and token from the session.
        assertTrue(info.getUserName().startsWith("guest_"));
        assertEquals(session.getCurrentUserId(), info.getOpenId());
        assertEquals(session.getToken(), info.getToken());
        // The custom string given to login comes back unchanged in the login info.
        assertEquals("custom", info.getCustom());

        // Call type 2 logs a LevelUp success even before the role has entered the game.
        submit("2", "7");
        waitFor(() -> logged("RalleRoSDK", "LevelUp请求成功") == 1);
        // Call type 1 enters the game: it sets the session's role id and logs the Adjust role
        // event exactly once.
        submit("1", "7");
        waitFor(() -> session.getGameInfo().sdkRoleId != null);
        assertEquals(1, logged("Adjust", "trackEvent omt1bl"));
        // Call type 3 logs a second LevelUp, and GameInfo now holds level "8" from this call.
        submit("3", "8");
        waitFor(() -> logged("RalleRoSDK", "LevelUp请求成功") == 2);
        GameInfo game = session.getGameInfo();
        assertEquals("s1", game.serverNo);
        assertEquals("r1", game.roleId);
        assertEquals("8", game.roleLevel);

        // af_complete_trial maps to the Adjust event that tutorialComplete logs in StartUpTest.
        channel.trackEvent(activity, "af_complete_trial", null);
        assertEquals(1, logged("Adjust", "trackEvent vuyfqg"));
        channel.showExitDialog(activity);
        // Cancelling the exit dialog adds no event.
        click(showing(LogoutDialog.class), "ch_dialog_logout_cancel");
        channel.switchAccount(activity);
        // Switching account fires the logout listener.
        waitFor(() -> events.contains("logout"));
        channel.logout(activity);
        // Logout adds a third entry after init11 and the first logout.
        waitFor(() -> events.size() == 3);
    }

    @Test
    public void payPicksTheProductByAmountThenName() throws Exception {
        startSdk();
        guestLogin();
        AtomicReference<String> failed = new AtomicReference<>();
        channel.setPayListener(new PoolPayListener() {
            @Override
            public void onPaySuccess(String orderNo) {
                failed.set("paid " + orderNo);
            }

            @Override
            public void onPayFailed(String custom, String msg) {
                failed.set(custom + ":" + msg);
            }
        });
        // Amount 22000 with "300 Gems" resolves to gem60 and launches one flow; no paid flow was
        // armed, so it ends as a user cancel.
        channel.pay(activity, payInfo("22000", "300 Gems"));
        waitFor(() -> failed.get() != null);
        // onPayFailed receives the custom value "c" set by payInfo, followed by the message.
        assertEquals("c:User canceled.", failed.get());
        assertEquals(1, logged("BillingClient", "launchBillingFlow com.muugametest.gem60: 1"));
        failed.set(null);
        // Amount 5 with "60 Gems" fails with the same message GamePayTest gets for its second
        // product id.
        channel.pay(activity, payInfo("5", "60 Gems"));
        waitFor(() -> failed.get() != null);
        assertEquals("c:query purchases list empty", failed.get());

        Method match = PoolProxyChannel.class.getDeclaredMethod("getProductIdByAmountAndProductName",
                PoolPayOrderInfo.class, PoolPayInfo.class);
        match.setAccessible(true);
        PoolPayOrderInfo order = new PoolPayOrderInfo("q", "{\"a\":{\"amount\":\"5\",\"name\":\"x\"},"
                + "\"b\":{\"amount\":\"5\",\"name\":\"y\"},\"c\":{\"amount\":\"7\",\"name\":\"y\"}}");
        // Trace: for amount 5 and name y, a matches only the amount and c only the name, so b,
        // matching both, is returned.
        assertEquals("b", match.invoke(channel, order, payInfo("5", "y")));
        // Same amount but no matching name gives null, so the amount alone never picks a product.
        assertNull(match.invoke(channel, order, payInfo("5", "z")));
    }

    private PoolLoginInfo guestLogin() throws Exception {
        AtomicReference<PoolLoginInfo> info = new AtomicReference<>();
        channel.setLoginListener(new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo i) {
                info.set(i);
            }

            @Override
            public void onLoginFailed(String msg) {
                // A failed login throws so the test cannot pass on a missing login.
                throw new AssertionError(msg);
            }
        });
        channel.login(activity, "custom");
        // The guest button logs in without typing credentials.
        click(showing(SelectorLoginDialog.class), "ch_dialog_selector_login_guest");
        waitFor(() -> info.get() != null);
        return info.get();
    }

    /**
     * The type string selects the channel's action; server, role and name stay the same so
     * GameInfo can be checked after each call.
     */
    private void submit(String type, String level) {
        PoolRoleInfo role = new PoolRoleInfo();
        role.setCallType(type);
        role.setServerID("s1");
        role.setServerName("Server 1");
        role.setRoleID("r1");
        role.setRoleName("Hero");
        role.setRoleLevel(level);
        channel.submitRoleData(activity, role);
    }

    private static PoolPayInfo payInfo(String amount, String name) {
        PoolPayInfo info = new PoolPayInfo();
        info.setAmount(amount);
        info.setProductName(name);
        // "c" is what every pay failure message starts with.
        info.setCustom("c");
        return info;
    }

    private static long logged(String tag, String msg) {
        // Exact equality, unlike the contains checks elsewhere, so counts only include this
        // message itself.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }
}
