/*
 * Offers four ways to sign in and routes each one to a server request or to another dialog. The
 * guest and Facebook paths pass this dialog as the request listener, so their results arrive in
 * success or failed. Those handlers stop the loading spinner that was started before the request,
 * then report the outcome through the inherited callback helpers. The login and sign-up buttons
 * hand off to LoginDialog and RegisterDialog instead.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;

import com.weldeno.http.IRequestListener;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.rallero.api.LoginCallBack;

public class SelectorLoginDialog extends BaseLoginDialog implements IRequestListener<String> {

    private View btnGuest;
    private View btnToLogin;
    private View btnSignUp;
    private View btnFacebook;

    public SelectorLoginDialog(Activity activity, LoginCallBack callBack) {
        super(activity, callBack, "ch_dialog_new_selector_login");
    }

    @Override
    protected void initDialog() {
        btnGuest = getView("ch_dialog_selector_login_guest");
        btnGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guestLogin();
            }
        });

        btnToLogin = getView("ch_dialog_selector_login_login");
        btnToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLoginDialog();
            }
        });

        btnSignUp = getView("ch_dialog_selector_login_sign_up");
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up keeps this dialog open and passes it to RegisterDialog, unlike the login
                // button, which dismisses this dialog first.
                RegisterDialog registerDialog=new RegisterDialog(SelectorLoginDialog.this,callback);
                registerDialog.show();
            }
        });

        btnFacebook = getView("ch_dialog_selector_login_face_book");
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fbLogin();
            }
        });
    }

    private void toLoginDialog() {
        // Dismissing before showing LoginDialog keeps only one login dialog on screen.
        dismiss();
        LoginDialog dialog = new LoginDialog(activity, callback);
        dialog.show();
    }

    private void guestLogin() {
        LoadingDialog.start(activity);
        LoginRequestApi.loginGuest(this);
    }

    private void fbLogin() {
        LoadingDialog.start(activity);
        FbLogic.getInstance().click(activity, this);
    }

    @Override
    public void success(String result) {
        LoadingDialog.stop();
        dismiss();
        // The reported name, id and token are read from session at this moment; the result string
        // is not used.
        callbackSuccess(session.getUserName(), session.getCurrentUserId(), session.getToken());
    }

    @Override
    public void failed(int code, String message) {
        // On failure the dialog stays open so the user can pick another option, and the message is
        // both toasted and passed to the callback.
        LoadingDialog.stop();
        CHToast.show(activity, message);
        callbackFailed(message);
    }

    public interface FindAccountCallback {
        void findAccount(String account);
    }

}
