package com.rallero.api;

import com.weldeno.SdkTestCase;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.login.SelectorLoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartUpJobTest extends SdkTestCase {

    @Test
    public void appStartUpSetsUpFirebaseAndAdjust() {
        RalleRo.appStartUp(activity.getApplication());
        RalleRo.tutorialComplete(activity, "Hero", 3);
        assertTrue(ShadowLog.getLogsForTag("Adjust").toString().contains("trackEvent vuyfqg"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("完成新手任务"));
    }

    @Test
    public void initLoadsLocalDataAndLoginShowsTheEntryDialog() throws Exception {
        assertFalse(startSdk());
        SdkSession session = SdkSession.getInstance();
        assertEquals(APP_KEY, session.getAppKey());
        assertEquals(20, session.getAppId());
        assertNotNull(session.getSourceInfoEntry());
        assertEquals(32, session.getDeviceNo().length());
        RalleRo.login(activity, null, true);
        showing(SelectorLoginDialog.class);
    }
}
