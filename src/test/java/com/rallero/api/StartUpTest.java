/*
 * Checks the SDK's start-up path: appStartUp wiring Adjust, Firebase Analytics and the Firebase
 * messaging service, init loading the session from local data and reporting device activation
 * once, and init showing an update dialog that opens the browser when the server offers a newer
 * game version.
 */
package com.rallero.api;

import android.content.Intent;
import android.widget.TextView;

import com.muugametest.server.SdkServer;
import com.weldeno.SdkTestCase;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.login.LoginUserInfo;
import com.weldeno.moduel.login.SelectorLoginDialog;
import com.weldeno.service.MuuFirebaseMessagingService;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends SdkTestCase {

    @Test
    public void appStartUpSetsUpFirebaseAndAdjust() {
        // appStartUp alone, without init, is enough for tutorialComplete to log to both Adjust and
        // Firebase Analytics.
        RalleRo.appStartUp(activity.getApplication());
        RalleRo.tutorialComplete(activity, "Hero", 3);
        assertTrue(ShadowLog.getLogsForTag("Adjust").toString().contains("trackEvent vuyfqg"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("完成新手任务"));

        // Resolving the messaging intent shows the manifest routes it to
        // MuuFirebaseMessagingService.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName());
        assertEquals(MuuFirebaseMessagingService.class.getName(),
                activity.getPackageManager().resolveService(event, 0).serviceInfo.name);
        // A new push token is handed on to Adjust as the push token.
        Robolectric.buildService(MuuFirebaseMessagingService.class).create().get().onNewToken("t2");
        assertTrue(ShadowLog.getLogsForTag("Adjust").toString().contains("setPushToken t2"));
    }

    @Test
    public void initLoadsLocalDataAndLoginShowsTheEntryDialog() throws Exception {
        long start = System.currentTimeMillis();
        // false means no update, since the shared CDN's latest version matches the local one; the
        // callback arrives no sooner than 2000 ms after the start.
        assertFalse(startSdk());
        assertTrue(System.currentTimeMillis() - start >= 2000);
        SdkSession session = SdkSession.getInstance();
        assertEquals(APP_KEY, session.getAppKey());
        // App id 20, source id 1 and version 1 come from the SDK's local data files.
        assertEquals(20, session.getAppId());
        assertEquals(1, session.getSourceInfoEntry().sourceId);
        assertEquals(1, session.getSourceInfoEntry().version);
        String deviceNo = session.getDeviceNo();
        // The device number is the MD5 of the device file's content and survives a second init
        // unchanged.
        assertEquals(CryptionUtil.encodeMd5(FileUtil.readDeviceFile(activity)), deviceNo);
        // Login with true shows the selector dialog, which the test dismisses.
        RalleRo.login(activity, null, true);
        showing(SelectorLoginDialog.class).dismiss();

        LoginUserInfo saved = new LoginUserInfo();
        saved.userName = newName();
        UserDBHelper.addUser(activity, saved);
        // A saved user and a stale token are set up before the second init, to show what re-init
        // keeps and what it drops.
        session.setToken("old");
        assertFalse(startSdk());
        session = SdkSession.getInstance();
        // Re-init clears the token but loads the saved user list from the database.
        assertNull(session.getToken());
        assertEquals(saved.userName, session.getUserList().get(0).userName);
        assertEquals(deviceNo, session.getDeviceNo());
        // Only one deviceActive request across both inits, so the second start does not report the
        // device again.
        assertEquals(1, ShadowLog.getLogsForTag("HttpClient").stream()
                .filter(l -> l.msg.endsWith("stat/deviceActive")).count());
    }

    @Test
    public void initWithAnUpdateShowsTheDialogAndOpensTheBrowser() throws Exception {
        // A second server whose latest version is 2, above the local version 1, so init reports an
        // update.
        SdkServer newer = new SdkServer(APP_KEY, 2, CDN).start();
        String passport = System.getProperty("sdk.passport.url");
        // Only the passport URL moves to the newer server; pay and CDN URLs stay on the shared
        // one.
        System.setProperty("sdk.passport.url", newer.getBaseUrl());
        try {
            AtomicReference<Boolean> update = new AtomicReference<>();
            AtomicInteger closed = new AtomicInteger();
            RalleRo.init(activity, RalleRo.LANDSCAPE, false, new InitCallBack() {
                @Override
                public void initFinished(boolean u) {
                    update.set(u);
                }

                @Override
                public void updateDialogClosed() {
                    closed.incrementAndGet();
                }
            });
            waitFor(() -> update.get() != null);
            assertTrue(update.get());
            CHAlertDialog dialog = showing(CHAlertDialog.class);
            assertEquals("Version 2 is available.", ((TextView) view(dialog, "ch_alert_content")).getText().toString());
            // updateDialogClosed is not called while the dialog is still up.
            assertEquals(0, closed.get());
            click(dialog, "ch_alert_ok");
            assertFalse(dialog.isShowing());
            assertEquals(1, closed.get());
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // OK closes the dialog, calls updateDialogClosed exactly once and opens the newer
            // server's cdn/2/ page in a browser.
            assertEquals(newer.getBaseUrl() + "cdn/2/", browser.getDataString());
        } finally {
            // Restored in finally so later tests reach the shared server even after a failure.
            System.setProperty("sdk.passport.url", passport);
            newer.stop();
        }
    }
}
