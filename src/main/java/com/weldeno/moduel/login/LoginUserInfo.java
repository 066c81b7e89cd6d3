package com.weldeno.moduel.login;

import android.text.TextUtils;

/**
 * A locally saved account.
 */
public class LoginUserInfo {
    public String userName;
    public String passwd;
    public String autoToken;
    /** 0 normal, 1 third-party, 2 guest */
    public int type;
    public String alias;
    public int loginCount;

    /** The alias when there is one, else the user name. */
    public String getAutoLoginName() {
        return TextUtils.isEmpty(alias) ? userName : alias;
    }
}
