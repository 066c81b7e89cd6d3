/*
 * Robolectric tests for the account API. Switching accounts clears the session and reloads stored
 * users, and the back action's logout dialog logs out only on OK. Each test starts the SDK and
 * registers a fresh user against the test server. It then checks session state, toasts, and log
 * lines under the HttpClient, BaseHttpCallBack and RalleRoSDK tags.
 */
package com.rallero.api;

import android.os.Looper;

import com.weldeno.SdkTestCase;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.logout.LogoutDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends SdkTestCase {

    @Test
    public void switchAccountExitsTheSessionAndReloadsLocalData() throws Exception {
        startSdk();
        String name = registerNewUser();
        // Logs in again so there is a current user and token for switchAccount to clear.
        RalleRo.login(activity, null, true);
        AtomicInteger ran = new AtomicInteger();
        RalleRo.switchAccount(activity, ran::incrementAndGet);
        // The release log line and the cleared session are checked before waiting, so both must
        // happen synchronously inside switchAccount.
        assertTrue(ShadowLog.getLogsForTag("RalleRoSDK").stream().anyMatch(l -> l.msg.equals("Google_Release_Success")));
        SdkSession session = SdkSession.getInstance();
        assertNull(session.getCurrentUserId());
        assertNull(session.getToken());
        // The callback runs asynchronously, so the test waits for exactly one call before checking
        // the reloaded data.
        waitFor(() -> ran.get() == 1);
        assertEquals(name, session.getUserList().get(0).userName);
        assertEquals(APP_KEY, session.getAppKey());
        // The device number is checked by its length only: 32 characters.
        assertEquals(32, session.getDeviceNo().length());
    }

    @Test
    public void backActionLogsOutOnOkOnlyAndHeaderTapsShowTheDebugInfo() throws Exception {
        startSdk();
        String name = registerNewUser();
        AtomicInteger ran = new AtomicInteger();
        RalleRo.handleBackAction(activity, ran::incrementAndGet);
        LogoutDialog dialog = showing(LogoutDialog.class);
        // the device has been up longer than the 800 ms window, as on a phone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 4; i++) {
            click(dialog, "ch_dialog_logout_header");
        }
        // Four taps inside the window must not show the debug toast yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        click(dialog, "ch_dialog_logout_header");
        // The fifth tap shows the debug toast, whose last line is the app key.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\nAppKey:" + APP_KEY));
        click(dialog, "ch_dialog_logout_cancel");
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog without running the callback or logging the user out.
        assertEquals(0, ran.get());
        assertEquals(name, SdkSession.getInstance().getUserName());

        RalleRo.handleBackAction(activity, ran::incrementAndGet);
        List<ShadowLog.LogItem> replies = ShadowLog.getLogsForTag("BaseHttpCallBack");
        // Records how many replies are logged so far, so the logout reply is found at the next
        // index.
        int before = replies.size();
        click(showing(LogoutDialog.class), "ch_dialog_logout_ok");
        assertEquals(1, ran.get());
        assertNull(SdkSession.getInstance().getCurrentUserId());
        String logout = "postGetJson:" + server.getBaseUrl() + "login/userLogout";
        assertTrue(ShadowLog.getLogsForTag("HttpClient").stream().anyMatch(l -> l.msg.equals(logout)));
        waitFor(() -> ShadowLog.getLogsForTag("BaseHttpCallBack").size() > before);
        // The first reply after that index must be the logout success with status 200.
        assertTrue(ShadowLog.getLogsForTag("BaseHttpCallBack").get(before).msg.startsWith("onSuccess:{\"status\":200"));
    }
}
