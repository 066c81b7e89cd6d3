/*
 * Drives the login flows under Robolectric: account login with local field checks and a server
 * refusal, registration from the selector dialog, deleting a saved account, Facebook and Google
 * sign-in through activity results, guest login, auto login, and a server reply missing the user
 * id. Tests call RalleRo.login and act on dialogs by resource name. The shared callback stores
 * "name|id|token" or "failed:msg" in result, and loggedIn and failure wait for it and clear it.
 * HttpClient and Adjust log counts show whether a request or event was sent. Facebook is logged
 * out after each test so the next one starts signed out.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.rallero.api.LoginCallBack;
import com.rallero.api.RalleRo;
import com.weldeno.SdkTestCase;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.ViewUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SdkTestCase {

    /**
     * Null until a callback arrives. It is cleared by each reader so the next outcome can be
     * awaited.
     */
    private final AtomicReference<String> result = new AtomicReference<>();
    private final LoginCallBack callBack = new LoginCallBack() {
        @Override
        public void success(String userName, String userId, String token) {
            result.set(userName + "|" + userId + "|" + token);
        }

        @Override
        public void failed(String msg) {
            result.set("failed:" + msg);
        }

        @Override
        public void exit() {
        }
    };

    @After
    public void logOutOfFacebook() {
        LoginManager.getInstance().logOut();
    }

    /** Waits for LoginCallBack.success with a name matching the pattern, the server's id and token; answers the name. */
    private String loggedIn(String namePattern) throws Exception {
        waitFor(() -> result.get() != null);
        String r = result.getAndSet(null);
        // The id must be digits and the token 32 lowercase hex characters. The whole result is
        // passed as the message, so a failure shows what arrived.
        assertTrue(r, r.matches(namePattern + "\\|\\d+\\|[0-9a-f]{32}"));
        return r.substring(0, r.indexOf('|'));
    }

    private String failure() throws Exception {
        waitFor(() -> result.get() != null);
        return result.getAndSet(null);
    }

    private void assertToast(String stringName) {
        assertEquals(ViewUtil.getString(activity, stringName), ShadowToast.getTextOfLatestToast());
    }

    private static int sent() {
        // Comparing the count before and after an action shows whether any HTTP request was sent.
        return ShadowLog.getLogsForTag("HttpClient").size();
    }

    private String text(Dialog dialog, String idName) {
        return ((CHEditText) view(dialog, idName)).getContentText();
    }

    @Test
    public void normalLoginChecksFieldsAndShowsTheServersRefusal() throws Exception {
        startSdk();
        // Registered with capitals; the dialog sends and keeps the name lower-cased, and it still logs in.
        String name = registerUser("Cuong_" + newName());
        startSdk();
        RalleRo.login(activity, callBack, false);
        LoginDialog dialog = showing(LoginDialog.class);
        // The dialog prefills the last saved user.
        assertEquals(name, text(dialog, "ch_dialog_login_edit_user"));
        int sent = sent();
        // An empty name and then an empty password are each refused with their own toast, and
        // neither sends a request.
        type(dialog, "ch_dialog_login_edit_user", "");
        click(dialog, "ch_dialog_login_entergame");
        assertToast("ch_login_verify_user_null");
        type(dialog, "ch_dialog_login_edit_user", name);
        type(dialog, "ch_dialog_login_edit_pwd", "");
        click(dialog, "ch_dialog_login_entergame");
        assertToast("ch_login_verify_psw_null");
        assertEquals(sent, sent());
        assertNull(result.get());

        type(dialog, "ch_dialog_login_edit_pwd", "wrong1");
        click(dialog, "ch_dialog_login_entergame");
        // The server's refusal reaches both the callback and a toast with the same text.
        assertEquals("failed:wrong user name or password", failure());
        assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
        type(dialog, "ch_dialog_login_edit_pwd", "secret1");
        click(dialog, "ch_dialog_login_entergame");
        assertEquals(name.toLowerCase(), loggedIn(".+"));
        assertFalse(dialog.isShowing());
        // The lower-cased name is saved at the head of the saved-user list.
        assertEquals(name.toLowerCase(), UserDBHelper.getUserList(activity).get(0).userName);
    }

    @Test
    public void registerFromTheEntryDialogChecksTheFormAndSavesTheUser() throws Exception {
        startSdk();
        RalleRo.login(activity, callBack, true);
        SelectorLoginDialog selector = showing(SelectorLoginDialog.class);
        click(selector, "ch_dialog_selector_login_sign_up");
        RegisterDialog register = showing(RegisterDialog.class);
        String name = newName();
        int sent = sent();
        type(register, "ch_dialog_login_edit_user", name);
        type(register, "ch_dialog_login_edit_pwd", "secret1");
        // Each case below fixes the previous failure and breaks one thing. First the agreement box
        // is unticked, then the email format is bad, then the password "abc" is too short, then
        // "abc_12" has a bad format.
        click(register, "ch_dialog_login_phone");
        assertToast("ch_register_verify_agree");
        view(register, "ch_dialog_login_cbx").performClick();
        type(register, "ch_dialog_login_edit_user", "not-an-email");
        click(register, "ch_dialog_login_phone");
        assertToast("ch_register_verify_email_format");
        type(register, "ch_dialog_login_edit_user", name);
        type(register, "ch_dialog_login_edit_pwd", "abc");
        click(register, "ch_dialog_login_phone");
        assertToast("ch_register_verify_pwd_length");
        type(register, "ch_dialog_login_edit_pwd", "abc_12");
        click(register, "ch_dialog_login_phone");
        assertToast("ch_register_verify_pwd_format");
        assertEquals(sent, sent());
        assertNull(result.get());

        type(register, "ch_dialog_login_edit_pwd", "secret1");
        click(register, "ch_dialog_login_phone");
        assertEquals(name, loggedIn(".+"));
        assertFalse(register.isShowing() || selector.isShowing());
        LoginUserInfo saved = UserDBHelper.getUserList(activity).get(0);
        assertEquals(name, saved.userName);
        // The saved password is the MD5 of the plain text. Type 0 marks an account login; below,
        // Facebook and Google users are saved as 1 and guests as 2.
        assertEquals(CryptionUtil.encodeMd5("secret1"), saved.passwd);
        assertEquals(0, saved.type);
        // The saved auto token is 32 lowercase hex characters.
        assertTrue(saved.autoToken.matches("[0-9a-f]{32}"));
    }

    @Test
    public void savedAccountPopupDeletesAUserAfterConfirming() throws Exception {
        startSdk();
        String first = registerNewUser();
        String last = registerNewUser();
        startSdk();
        RalleRo.login(activity, callBack, false);
        LoginDialog dialog = showing(LoginDialog.class);
        assertEquals(last, text(dialog, "ch_dialog_login_edit_user"));
        // The operate button opens a popup listing the saved users, with the newest in row 0.
        click(dialog, "ch_dialog_login_operate");
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(ViewUtil.getIdRs(activity, "ch_pop_list"));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(last, ((TextView) row.findViewById(ViewUtil.getIdRs(activity, "ch_item_login_user_name"))).getText().toString());
        // Delete asks for confirmation first. OK removes the user, closes the popup and refills
        // the field with the remaining saved user.
        row.findViewById(ViewUtil.getIdRs(activity, "ch_item_login_user_del")).performClick();
        click(showing(CHAlertDialog.class), "ch_alert_ok");
        assertNull(UserDBHelper.getUser(activity, last));
        assertEquals(first, UserDBHelper.getUserList(activity).get(0).userName);
        assertFalse(popup.isShowing());
        assertEquals(first, text(dialog, "ch_dialog_login_edit_user"));
    }

    @Test
    public void facebookLoginSavesAThirdPartyUserThatAutoLoginSignsIn() throws Exception {
        startSdk();
        // A fresh Facebook id on each run makes the server see a new user.
        String fbId = "fb" + System.nanoTime();
        Intent data = new Intent().putExtra(LoginManager.EXTRA_USER_ID, fbId)
                .putExtra(LoginManager.EXTRA_TOKEN, "fbtoken").putExtra(LoginManager.EXTRA_NAME, "Lan Anh");
        RalleRo.login(activity, callBack, true);
        SelectorLoginDialog selector = showing(SelectorLoginDialog.class);
        click(selector, "ch_dialog_selector_login_face_book");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, started.intent.getAction());
        // A cancelled result fails the login with the text "Hủy".
        RalleRo.handleActivityResult(activity, null, started.requestCode, Activity.RESULT_CANCELED);
        assertEquals("failed:Hủy", failure());

        click(selector, "ch_dialog_selector_login_face_book");
        RalleRo.handleActivityResult(activity, data, LoginManager.REQUEST_CODE, Activity.RESULT_OK);
        // The server names Facebook users fb_ followed by digits.
        String name = loggedIn("fb_\\d+");
        LoginUserInfo saved = UserDBHelper.getUser(activity, name);
        assertEquals(1, saved.type);
        assertEquals("Lan Anh", saved.alias);
        // One Adjust register event is counted for the new Facebook user.
        assertEquals(1, fbRegisterEvents());

        RalleRo.login(activity, callBack, true);
        click(showing(SelectorLoginDialog.class), "ch_dialog_selector_login_face_book");
        RalleRo.handleActivityResult(activity, data, LoginManager.REQUEST_CODE, Activity.RESULT_OK);
        assertEquals(name, loggedIn("fb_\\d+"));
        // Signing in again as the same Facebook user logs no second register event.
        assertEquals(1, fbRegisterEvents());

        // auto login signs in with the password the server gave for the Facebook user
        startSdk();
        RalleRo.login(activity, callBack, true);
        AutoLoginDialog auto = showing(AutoLoginDialog.class);
        // The auto-login dialog shows the saved alias, not the fb_ name.
        assertEquals("Lan Anh", ((TextView) view(auto, "ch_dialog_username")).getText().toString());
        // Auto login runs after the main looper has idled two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(name, loggedIn("fb_\\d+"));
        assertFalse(auto.isShowing());
    }

    private static long fbRegisterEvents() {
        return ShadowLog.getLogsForTag("Adjust").stream().filter(l -> l.msg.startsWith("trackEvent xzjhtp")).count();
    }

    @Test
    public void googleLoginFromTheLoginDialog() throws Exception {
        startSdk();
        RalleRo.login(activity, callBack, true);
        click(showing(SelectorLoginDialog.class), "ch_dialog_selector_login_login");
        LoginDialog dialog = showing(LoginDialog.class);
        click(dialog, "dialog_login_google");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.getAction());
        // The Google sign-in intent is started with request code 9003, and its result must come
        // back with the same code.
        assertEquals(9003, started.requestCode);
        RalleRo.handleActivityResult(activity, new Intent(), 9003, Activity.RESULT_CANCELED);
        // A cancelled sign-in fails with this text.
        assertEquals("failed:Google Sign-in:12501", failure());

        click(dialog, "dialog_login_google");
        RalleRo.handleActivityResult(activity, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g" + System.nanoTime())
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gtoken").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Minh"), 9003, Activity.RESULT_OK);
        // Google users are named gg_ followed by digits and saved like Facebook users, with type 1
        // and the display name as alias.
        String name = loggedIn("gg_\\d+");
        assertFalse(dialog.isShowing());
        LoginUserInfo saved = UserDBHelper.getUser(activity, name);
        assertEquals(1, saved.type);
        assertEquals("Minh", saved.alias);
    }

    @Test
    public void guestLoginThenAutoLoginAsTheSameGuest() throws Exception {
        startSdk();
        RalleRo.login(activity, callBack, true);
        click(showing(SelectorLoginDialog.class), "ch_dialog_selector_login_guest");
        String name = loggedIn("guest_\\d+");
        LoginUserInfo saved = UserDBHelper.getUser(activity, name);
        // Guests are saved with type 2 and no password.
        assertEquals(2, saved.type);
        assertNull(saved.passwd);

        startSdk();
        RalleRo.login(activity, callBack, true);
        AutoLoginDialog auto = showing(AutoLoginDialog.class);
        int sent = sent();
        // At 1900 ms nothing has been sent. The extra 100 ms reaches 2000 ms, and the guest then
        // logs in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(sent, sent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(name, loggedIn("guest_\\d+"));
        assertFalse(auto.isShowing());
    }

    @Test
    public void aReplyWithoutUserIdFailsAndSavesNothing() throws Exception {
        startSdk();
        String name = newName();
        Map<String, String> reply = new HashMap<>();
        reply.put("token", "t1");
        reply.put("auto_token", "a1");
        AtomicReference<String> r = new AtomicReference<>();
        // The reply passed straight to the listener has a token and an auto_token but no user id.
        new LoginRequestApi.RequestListener(1, name, "pw", listener(r)).success(reply);
        // Such a reply fails with error 1005, saves no user and leaves the session without a
        // token.
        assertEquals("failed:0:Unknown response error(1005)", r.get());
        assertNull(UserDBHelper.getUser(activity, name));
        assertNull(SdkSession.getInstance().getToken());
    }
}
