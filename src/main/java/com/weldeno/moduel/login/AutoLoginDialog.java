/*
 * Shows the name of the first stored user, then logs that user in automatically after two seconds
 * unless the change-user link is tapped first, in which case a full LoginDialog opens instead. The
 * two flags are shared between the click handler and the delayed task: each side checks the flag
 * the other sets, so only one of the two paths runs. Guest accounts log in without credentials,
 * and other accounts use the stored name and password. Success reports through the base class
 * callback, and failure shows the error and falls back to LoginDialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.moduel.firebase.FirebaseMgr;
import com.weldeno.ui.widget.CHToast;
import com.rallero.api.LoginCallBack;

/**
 * 自动登录界面
 *
 */
public class AutoLoginDialog extends BaseLoginDialog {

    /**
     * Set when change user is tapped; the delayed task checks it, so a tap within the first two
     * seconds stops the automatic login.
     */
    private boolean cancelAutoLogin = false;

    private TextView tvChangeUser;

    private TextView tvUserName;

    private LoginDialog loginDialog;

    /**
     * Cleared once the delayed task starts logging in; after that a tap on change user only
     * dismisses the dialog.
     */
    private boolean canChangeUser = true;

    public AutoLoginDialog(Activity activity, LoginCallBack callBack) {
        super(activity, callBack, "ch_dialog_new_auto_login");
    }

    @Override
    protected void initDialog() {
        tvChangeUser = getView("ch_dialog_change_user");
        tvUserName = getView("ch_dialog_username");

        tvChangeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (canChangeUser) {
                    cancelAutoLogin = true;
                    // The null check keeps repeated taps from opening a second LoginDialog from
                    // this dialog.
                    if (loginDialog == null) {
                        loginDialog = new LoginDialog(activity, callback);
                        loginDialog.show();
                    }
                }

            }
        });

        // get(0) requires the session's user list to hold at least one entry; the first entry is
        // the account that is logged in automatically.
        final LoginUserInfo info = session.getUserList().get(0);
        tvUserName.setText(info.getAutoLoginName());

        // 2 * 1000 = 2000 ms is the window in which change user can still cancel.
        tvUserName.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!cancelAutoLogin) {
                    canChangeUser = false;
                    if (activity.isFinishing()) {
                        return;
                    }
                    // Disables the link and shows a status text so the user cannot switch accounts
                    // while the request is running.
                    tvChangeUser.setEnabled(false);
                    tvChangeUser.setText("Đang tải");
                    doAutoLogin(info);
                }
            }
        }, 2 * 1000);

    }

    private void doAutoLogin(final LoginUserInfo info) {
        IRequestListener<String> listener = new IRequestListener<String>() {
            @Override
            public void success(String data) {
                // Results can arrive after the activity has started finishing; returning early
                // keeps the dialog from dismissing, reporting or showing UI on it.
                if (activity.isFinishing()) {
                    return;
                }
                dismiss();
                AdjustMgr.getInstance().loginEvent();
                FirebaseMgr.getInstance().loginEvent();
                // The name comes from the stored entry, while the user id and token are read from
                // the session when the result arrives.
                callbackSuccess(info.userName, session.getCurrentUserId(), session.getToken());
            }

            @Override
            public void failed(int status, String errMsg) {
                if (activity.isFinishing()) {
                    return;
                }
                dismiss();
                CHToast.show(activity, errMsg);

                // A local dialog, not the field, so each failure opens a new LoginDialog.
                LoginDialog loginDialog = new LoginDialog(activity, callback);
                loginDialog.show();
            }
        };

        // type 2 is a guest account
        if (info.type == 2) {
            LoginRequestApi.loginGuest(listener);
        } else {
            LoginRequestApi.loginNormal(info.userName, info.passwd, listener);
        }
    }

    /**
     * Left empty, so this dialog adds no behaviour of its own for the back action.
     */
    @Override
    protected void handleBackAction() {

    }

}
