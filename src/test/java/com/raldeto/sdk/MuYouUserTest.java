/*
 * Robolectric test that drives one user through MuYouUser: init, Facebook login through the
 * selector dialog, role data submissions, exit, account switch and logout. A listener appends each
 * callback to events. The test waits on that list's size, on log lines under the "RalleRoSDK" tag,
 * and on session state, because the SDK answers asynchronously. After each test the Facebook login
 * is cleared so the next test starts signed out.
 */
package com.raldeto.sdk;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.facebook.login.LoginManager;
import com.weldeno.SdkTestCase;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.login.SelectorLoginDialog;
import com.weldeno.moduel.logout.LogoutDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MuYouUserTest extends SdkTestCase {
    private final List<String> events = new ArrayList<>();

    @After
    public void forgetFacebook() {
        LoginManager.getInstance().logOut();
    }

    @Test
    public void u8CallsReachTheSdk() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        U8SDK u8 = U8SDK.getInstance();
        u8.setContext(host);
        u8.setListener(new U8SDK.Listener() {
            public void onInitResult() {
                events.add("init");
            }

            public void onLoginResult(String userName, String userId, String token) {
                events.add(userName + "|" + userId + "|" + token);
            }

            public void onLoginFailed(String msg) {
                events.add("failed " + msg);
            }

            public void onSwitchAccount() {
                events.add("switch");
            }

            public void onLogout() {
                events.add("logout");
            }

            public void onExit() {
                events.add("exit");
            }
        });
        MuYouUser user = new MuYouUser(host);
        // Waits for the init callback from the setup above before reading the sub key.
        waitFor(() -> events.contains("init"));
        assertEquals("1", user.getGameSubKey());

        user.login();
        click(showing(SelectorLoginDialog.class), "ch_dialog_selector_login_face_book");
        // The selector's button must start the Facebook login activity for a result. Its request
        // code is fed back below with the result.
        ShadowActivity.IntentForResult fb = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, fb.intent.getAction());
        // A user id built from nanoTime keeps repeated runs from meeting an existing account.
        u8.onActivityResult(fb.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb" + System.nanoTime())
                .putExtra(LoginManager.EXTRA_TOKEN, "fbtoken").putExtra(LoginManager.EXTRA_NAME, "Fb Hero"));
        // Two events means init plus the login result.
        waitFor(() -> events.size() == 2);
        SdkSession session = SdkSession.getInstance();
        // The SDK names the account with an "fb_" prefix instead of using the display name "Fb
        // Hero".
        assertTrue(session.getUserName().startsWith("fb_"));
        assertEquals(session.getUserName() + "|" + session.getCurrentUserId() + "|" + session.getToken(), events.get(1));

        submit(user, UserExtraData.TYPE_SELECT_SERVER, "4");
        // Selecting a server is expected to log the LevelUp line once. The level-up submit below
        // brings the count to two.
        waitFor(() -> logged("LevelUp请求成功") == 1);
        submit(user, UserExtraData.TYPE_ENTER_GAME, "4");
        // Entering the game is complete once the session's game info holds an SDK role id.
        waitFor(() -> session.getGameInfo().sdkRoleId != null);
        submit(user, UserExtraData.TYPE_LEVEL_UP, "5");
        waitFor(() -> logged("LevelUp请求成功") == 2);
        GameInfo game = session.getGameInfo();
        // The session keeps the last submitted server, role and level, so the level is 5 from the
        // level-up call.
        assertEquals("s2", game.serverNo);
        assertEquals("r2", game.roleId);
        assertEquals("5", game.roleLevel);

        user.exit();
        click(showing(LogoutDialog.class), "ch_dialog_logout_ok");
        // Confirming the exit dialog reports exit at once, as the third event, without any
        // waiting.
        assertEquals("exit", events.get(2));
        user.switchLogin();
        waitFor(() -> events.size() == 4);
        user.logout();
        waitFor(() -> events.size() == 5);
        // Events 3 and 4 must be exactly switch and then logout, in that order.
        assertEquals("[switch, logout]", events.subList(3, 5).toString());
    }

    private static void submit(MuYouUser user, int type, String level) {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setServerID("s2");
        data.setServerName("Server 2");
        data.setRoleID("r2");
        data.setRoleName("Mage");
        data.setRoleLevel(level);
        user.submitExtraData(data);
    }

    private static long logged(String msg) {
        // Counts exact matches of the message in the captured logs for the SDK tag, so partial
        // matches are not counted.
        return ShadowLog.getLogsForTag("RalleRoSDK").stream().filter(l -> l.msg.equals(msg)).count();
    }
}
