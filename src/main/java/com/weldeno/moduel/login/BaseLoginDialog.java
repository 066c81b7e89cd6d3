/*
 * Gives login dialogs one place to report results: subclasses call callbackSuccess or
 * callbackFailed, and both skip a null callback.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.base.BaseDialog;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.email.BindEmailDialog;
import com.rallero.api.LoginCallBack;

/**
 * Base of the login dialogs: holds the game's callback and reports results to it.
 */
public abstract class BaseLoginDialog extends BaseDialog {

    protected LoginCallBack callback;
    /**
     * The session singleton is captured once, when the dialog is built.
     */
    protected SdkSession session = SdkSession.getInstance();

    public BaseLoginDialog(Activity activity, LoginCallBack callback, String layoutName) {
        super(activity, layoutName);
        this.callback = callback;
    }

    protected void callbackSuccess(String userName, String userId, String token) {
        if (callback != null) {
            callback.success(userName, userId, token);
        }
        // The email-binding check runs after every success, even when there is no callback;
        // failures skip it.
        BindEmailDialog.checkBindEmail(activity);
    }

    protected void callbackFailed(String msg) {
        if (callback != null) {
            callback.failed(msg);
        }
    }
}
