/*
 * Drives the SDK's email dialogs under Robolectric: binding an email with a mailed code, resetting
 * a forgotten password through the bound email, the customer-service fallback when no email is
 * bound, the list of accounts saved on the device, and when the bind prompt appears. Each test
 * starts the SDK, registers users on the server object, and then types into and clicks dialog
 * views found by resource name, waiting on callbacks, toasts or server codes. The shared
 * LoginCallBack writes the logged-in name, or "failed:" plus the message, into result, and
 * loggedInAs reads and clears it.
 */
package com.weldeno.moduel.email;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.muugametest.server.SdkServer;
import com.rallero.api.LoginCallBack;
import com.rallero.api.RalleRo;
import com.weldeno.SdkTestCase;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHAuthCodeView;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.utils.ViewUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmailTest extends SdkTestCase {

    /**
     * Null means no callback has arrived yet. It must be null again before the next login is
     * awaited.
     */
    private final AtomicReference<String> result = new AtomicReference<>();
    private final LoginCallBack callBack = new LoginCallBack() {
        @Override
        public void success(String userName, String userId, String token) {
            result.set(userName);
        }

        @Override
        public void failed(String msg) {
            result.set("failed:" + msg);
        }

        @Override
        public void exit() {
        }
    };

    private void loggedInAs(String name) throws Exception {
        // loggedInAs waits for a callback, checks that it is a success for name, and resets result
        // to null so the next login can be awaited.
        waitFor(() -> result.get() != null);
        assertEquals(name, result.getAndSet(null));
    }

    private void assertToast(String stringName) {
        assertEquals(ViewUtil.getString(activity, stringName), ShadowToast.getTextOfLatestToast());
    }

    private String text(Dialog dialog, String idName) {
        return ((CHEditText) view(dialog, idName)).getContentText();
    }

    private LoginDialog loginDialog() throws Exception {
        // With false, these tests get the LoginDialog directly rather than the selector dialog.
        RalleRo.login(activity, callBack, false);
        return showing(LoginDialog.class);
    }

    /** The login dialog's forgotten-password step for this account, its picture code typed. */
    private ForgetDialog forgetDialog(LoginDialog login, String name) throws Exception {
        // The login dialog hides while this step shows. The reset test later waits for the same
        // dialog to return.
        click(login, "ch_dialog_login_forget");
        ForgetDialog forget = showing(ForgetDialog.class);
        assertFalse(login.isShowing());
        type(forget, "ch_dialog_forget_edit_email", name);
        // The expected picture code is read back from the CHAuthCodeView, so the test never needs
        // to know how the code is drawn.
        type(forget, "ch_dialog_forget_edit_code", ((CHAuthCodeView) view(forget, "ch_dialog_forget_auth_view")).getAuthCode());
        return forget;
    }

    @Test
    public void forgetPasswordChecksThePictureCodeAndSetsANewPasswordByTheBoundEmail() throws Exception {
        startSdk();
        String name = registerNewUser();
        // Using a distinct address lets the test tell whether a code went to the account name or
        // to the bound email.
        String bound = "bound_" + name;
        BindEmailDialog bind = new BindEmailDialog(activity);
        bind.show();
        type(bind, "ch_dialog_bind_email_edit_email", bound);
        click(bind, "ch_dialog_bind_email_btn_send");
        waitFor(() -> server.lastCode(bound) != null);
        type(bind, "ch_dialog_bind_email_edit_code", server.lastCode(bound));
        click(bind, "ch_dialog_bind_email_link");
        waitFor(() -> !bind.isShowing());
        startSdk();
        LoginDialog login = loginDialog();
        ForgetDialog forget = forgetDialog(login, name);
        CHAuthCodeView codeView = view(forget, "ch_dialog_forget_auth_view");
        // The wrong code is the real one with a digit appended. The view's text is cleared so the
        // test can see whether a fresh code is drawn.
        type(forget, "ch_dialog_forget_edit_code", codeView.getAuthCode() + "1");
        codeView.setText("");
        // The HttpClient log count is taken before submitting. Because it is unchanged afterwards,
        // the wrong code was refused without a request.
        int sent = ShadowLog.getLogsForTag("HttpClient").size();
        click(forget, "ch_dialog_forget_submit");
        assertToast("ch_forget_verify_auth_code_format");
        // After the failed check, the view shows a new four-digit code.
        assertTrue(codeView.getText().toString().matches("\\d{4}"));
        assertEquals(sent, ShadowLog.getLogsForTag("HttpClient").size());

        type(forget, "ch_dialog_forget_edit_code", codeView.getAuthCode());
        click(forget, "ch_dialog_forget_submit");
        ForgetPwdDialog reset = showing(ForgetPwdDialog.class);
        // The reset dialog mails its code to the bound address, not to the account name.
        assertNull(server.lastCode(name));
        assertNotNull(server.lastCode(bound));
        View send = view(reset, "ch_dialog_forget_btn_send");
        // Sixty one-second idles of the main looper run out the resend countdown, after which the
        // send button is visible again.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.VISIBLE, send.getVisibility());
        click(reset, "ch_dialog_forget_btn_send");
        // The button hides again once the resend starts.
        waitFor(() -> send.getVisibility() == View.INVISIBLE);
        type(reset, "ch_dialog_forget_edit_code", server.lastCode(bound));
        type(reset, "ch_dialog_forget_edit_pwd", "newpw1");
        click(reset, "ch_dialog_forget_btn");
        // A successful reset brings back the same login dialog with a success toast. Logging in
        // with the new password then succeeds.
        waitFor(login::isShowing);
        assertToast("ch_forget_modify_pwd_success");

        type(login, "ch_dialog_login_edit_pwd", "newpw1");
        click(login, "ch_dialog_login_entergame");
        loggedInAs(name);
    }

    @Test
    public void forgetPasswordOfAnAccountWithNoBoundEmailShowsCustomerService() throws Exception {
        startSdk();
        String name = registerNewUser();
        startSdk();
        ForgetDialog forget = forgetDialog(loginDialog(), name);
        // No email was bound to this account, so submitting opens a customer-service alert over
        // the forget dialog, which stays open.
        click(forget, "ch_dialog_forget_submit");
        CHAlertDialog service = showing(CHAlertDialog.class);
        assertTrue(forget.isShowing());
        assertTrue(((TextView) view(service, "ch_alert_content")).getText().toString().endsWith(SdkServer.SERVICE_EMAIL));
        // OK copies the service address to the clipboard and closes the alert.
        click(service, "ch_alert_ok");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SdkServer.SERVICE_EMAIL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(service.isShowing());
    }

    @Test
    public void forgetIdListsTheDeviceAccountsAndFillsTheLoginDialog() throws Exception {
        startSdk();
        String first = registerNewUser();
        String last = registerNewUser();
        startSdk();
        LoginDialog login = loginDialog();
        click(login, "ch_dialog_login_forget");
        // The forget-ID link opens a list of the accounts saved on this device, with a text that
        // includes the service address.
        click(showing(ForgetDialog.class), "ch_dialog_forget_tv_forget_id");
        ForgetIdDialog forgetId = showing(ForgetIdDialog.class);
        assertTrue(((TextView) view(forgetId, "ch_dialog_forget_tv_custom")).getText().toString().contains(SdkServer.SERVICE_EMAIL));
        ListView list = view(forgetId, "ch_dialog_forget_lv");
        // Row 0 holds the last registered account and row 1 the first.
        assertEquals(last, ((LoginHistory) list.getAdapter().getItem(0)).email);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(first, ((TextView) row.findViewById(ViewUtil.getIdRs(activity, "ch_account_email"))).getText().toString());
        // A row's button closes the list and fills that name into the login dialog, which then
        // logs in as that user.
        row.findViewById(ViewUtil.getIdRs(activity, "ch_account_btn")).performClick();
        waitFor(login::isShowing);
        assertEquals(first, text(login, "ch_dialog_login_edit_user"));
        click(login, "ch_dialog_login_entergame");
        loggedInAs(first);
    }

    /** RalleRo.login with the saved user; answers whether the bind dialog showed after it. */
    private boolean loginShowsBindDialog(String name) throws Exception {
        // The login uses the user name the dialog already holds. The latest dialog is checked only
        // after the success callback.
        click(loginDialog(), "ch_dialog_login_entergame");
        loggedInAs(name);
        return ShadowDialog.getLatestDialog() instanceof BindEmailDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void bindEmailShowsFromTheThirdLoginAndBindsTheMailedCode() throws Exception {
        startSdk();
        String name = registerNewUser();
        startSdk();
        // The first two logins after registering show no prompt; the third one does.
        assertFalse(loginShowsBindDialog(name));
        assertFalse(loginShowsBindDialog(name));
        assertTrue(loginShowsBindDialog(name));
        BindEmailDialog bind = showing(BindEmailDialog.class);
        // The email field comes prefilled with the account name.
        assertEquals(name, text(bind, "ch_dialog_bind_email_edit_email"));
        int sent = ShadowLog.getLogsForTag("HttpClient").size();
        // Linking with no code typed is refused locally: a toast appears and no HTTP request is
        // sent.
        click(bind, "ch_dialog_bind_email_link");
        assertToast("ch_forget_verify_auth_code_null");
        assertEquals(sent, ShadowLog.getLogsForTag("HttpClient").size());

        click(bind, "ch_dialog_bind_email_btn_send");
        // The test waits for the send-success toast so that the mailed code exists before it is
        // typed.
        waitFor(() -> ViewUtil.getString(activity, "ch_bind_email_send_code_success").equals(ShadowToast.getTextOfLatestToast()));
        type(bind, "ch_dialog_bind_email_edit_code", server.lastCode(name));
        click(bind, "ch_dialog_bind_email_link");
        waitFor(() -> !bind.isShowing());
        assertToast("ch_bind_email_bind_success");
        // Once the email is bound, a later login no longer prompts.
        assertFalse(loginShowsBindDialog(name));
    }
}
