/*
 * Chooses and shows the first login dialog based on whether the session already holds an account.
 * With an account and auto-login allowed it shows the auto-login dialog; with an account but no
 * auto-login, the account/password dialog; with no account, the selector dialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.local.SdkSession;
import com.rallero.api.LoginCallBack;

public class LoginHelper {

    public static void doLogin(Activity activity, LoginCallBack callBack, boolean allowAutoLogin) {
        boolean hasAccount = SdkSession.getInstance().hasAccount();
        BaseLoginDialog loginDialog = null;

        if (hasAccount && allowAutoLogin) {
            loginDialog = new AutoLoginDialog(activity, callBack);
        }
        else if (hasAccount) {
            loginDialog = new LoginDialog(activity, callBack);
        }
        else {
            loginDialog = new SelectorLoginDialog(activity, callBack);
        }

        // Every branch above assigns a dialog, so loginDialog is never null here.
        loginDialog.show();
    }
}
