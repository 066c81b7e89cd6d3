/*
 * Checks that a request rejected for an expired token is retried once after a token refresh, and
 * that a second expiry soon after a refresh is not refreshed again. Both the asynchronous
 * GameRequestApi path and HttpClient.postSyncJson are covered. Refresh timing lives in
 * TokenRefresh's private static lastRefreshTime. The tests set it to 0 by reflection before each
 * first attempt and again after each test, so refresh state does not carry over between tests.
 */
package com.weldeno.moduel.game;

import com.weldeno.SdkTestCase;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

public class TokenRefreshTest extends SdkTestCase {

    @After
    public void allowRefresh() throws Exception {
        lastRefresh(0);
    }

    @Test
    public void staleTokenIsRefreshedAndResentOnceInTenSeconds() throws Exception {
        startSdk();
        String name = registerNewUser();
        // The server marks this user's token expired, so the next request is rejected.
        server.expireToken(name);
        lastRefresh(0);
        AtomicReference<String> result = new AtomicReference<>();
        GameRequestApi.registerServer("s1", "Server 1", listener(result));
        waitFor(() -> result.get() != null);
        assertEquals("", result.get());

        server.expireToken(name);
        result.set(null);
        GameRequestApi.registerServer("s1", "Server 1", listener(result));
        waitFor(() -> result.get() != null);
        // This expiry comes right after a refresh, so no new refresh happens and the rejection
        // reaches the listener.
        assertEquals("failed:0:token invalid", result.get());
    }

    @Test
    public void syncRequestRefreshesStaleTokenOnceInTenSeconds() throws Exception {
        startSdk();
        String name = registerNewUser();
        server.expireToken(name);
        lastRefresh(0);
        // The first sync call refreshes and succeeds with 200. The second, made within the refresh
        // interval, returns -5.
        assertEquals(200, HttpClient.postSyncJson(userGame()).code);
        server.expireToken(name);
        assertEquals(-5, HttpClient.postSyncJson(userGame()).code);
    }

    /**
     * Builds a token-authenticated request to the passport path game/userGame for server s1.
     */
    private static Params userGame() {
        Params params = new Params();
        params.setPassportUrl("game/userGame");
        params.setTokenID();
        params.setKV("ps", "s1");
        return params;
    }

    private static void lastRefresh(long time) throws Exception {
        Field field = TokenRefresh.class.getDeclaredField("lastRefreshTime");
        field.setAccessible(true);
        // The null receiver works because the field is static. A value of 0 makes the last refresh
        // look long past, so a refresh is allowed.
        field.setLong(null, time);
    }
}
