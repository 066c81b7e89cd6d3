/*
 * Runs the email registration form on top of a parent dialog that implements IDialogAction.
 * Showing it hides the parent, and back closes it and shows the parent again. register checks the
 * agreement box, the email format and the password rules in turn, hashes the password with MD5 and
 * sends it through LoginRequestApi.loginRegister. On success both this dialog and the parent are
 * dismissed and the login callback gets the new session.
 */
package com.weldeno.moduel.login;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.moduel.firebase.FirebaseMgr;
import com.weldeno.moduel.web.WebActivity;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.VerifyFormatUtil;
import com.rallero.api.LoginCallBack;

import java.util.regex.Pattern;

/**
 *邮箱注册弹框
 */
public class RegisterDialog extends BaseLoginDialog implements View.OnClickListener {

    private View back;
    private CHEditText editUser;
    private CHEditText editPwd;
    private TextView tvAgreeDes;
    private TextView tvAgreeClick;
    private CheckBox ck;
    private Button btn;

    private IDialogAction parentDialog;

    public RegisterDialog(IDialogAction dialog, LoginCallBack callback) {
        super(dialog.getActivity(), callback, "ch_dialog_new_register");

        this.parentDialog = dialog;
    }

    @Override
    public void show() {
        super.show();
        // The parent is hidden, not dismissed, so handleBackAction can show it again.
        parentDialog.hide();
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            handleBackAction();
        } else if(v == btn) {
            register();
        } else if(v == tvAgreeClick) {
            // Tapping the agreement label flips the checkbox, so the text acts as part of the
            // control.
            WebActivity.openByBrowser(getActivity(), "https://passport.game.example/account/serviceclause");
        } else if(v == tvAgreeDes) {
            ck.setChecked(!ck.isChecked());
        }
    }

    @Override
    protected void initDialog() {
        back = getView("ch_dialog_login_back");
        editUser = getView("ch_dialog_login_edit_user");
        editPwd = getView("ch_dialog_login_edit_pwd");
        tvAgreeDes = getView("ch_dialog_login_cbx_des");
        ck = getView("ch_dialog_login_cbx");
        tvAgreeClick = getView("ch_dialog_login_cbx_item");

        btn = getView("ch_dialog_login_phone");

        back.setOnClickListener(this);
        tvAgreeDes.setOnClickListener(this);
        tvAgreeClick.setOnClickListener(this);
        btn.setOnClickListener(this);
        editUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    /**
     * 注册验证
     */
    private void register() {
        String userName = editUser.getContentText();
        String password = editPwd.getContentText();

        // Checks stop at the first failure, showing its message: agreement, then email format,
        // then password length, then the character rule.
        if(!ck.isChecked()) {
            CHToast.show(activity, getString("ch_register_verify_agree"));
            return;
        }
        // 邮箱格式校验
        if(!VerifyFormatUtil.verifyEmail(userName)) {
            CHToast.show(activity, getString("ch_register_verify_email_format"));
            return;
        }
        // 密码长度校验
        if(!VerifyFormatUtil.verifyPassWord(password)) {
            CHToast.show(activity, getString("ch_register_verify_pwd_length"));
            return;
        }

        // The password must be 5 to 20 ASCII letters or digits and nothing else: "abc12" passes,
        // while "abc!12" and "abcd" fail.
        Pattern p = Pattern.compile("[a-zA-Z0-9]{5,20}");
        if(!p.matcher(password).matches()) {
            CHToast.show(activity, getString("ch_register_verify_pwd_format"));
            return;
        }

        DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);
        password = CryptionUtil.encodeMd5(password);
        doNormalRegister(userName, password);
    }

    /**
     * userName is final because the anonymous listener reads it. On success it goes to
     * callbackSuccess as typed, with no lower-casing.
     */
    private void doNormalRegister(final String userName, String passwd) {
        LoadingDialog.start(activity);
        LoginRequestApi.loginRegister(userName, passwd, new IRequestListener<String>() {
            @Override
            public void success(String token) {
                LoadingDialog.stop();
                dismiss();
                // After registration the parent login dialog is also dismissed, so no login screen
                // stays open.
                parentDialog.dismiss();
                callbackSuccess(userName, session.getCurrentUserId(), session.getToken());
                AdjustMgr.getInstance().registerEvent();
                FirebaseMgr.getInstance().registerEvent();
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CHToast.show(activity, error);
                // On failure this dialog stays open and the parent stays hidden.
                callbackFailed(error);
            }
        });
    }

    @Override
    protected void handleBackAction() {
        dismiss();
        parentDialog.show();
    }
}
