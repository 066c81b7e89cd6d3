// Stand-in for the pool framework's channel base class: listeners set by the host, hooks the channel implements.
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.Map;

public abstract class PoolProxy {
    public PoolSdkCallBackListener callBackListener;
    public PoolLoginListener loginListener;
    public PoolPayListener payListenter;
    public PoolExitDialogListener exitDialogListener;
    public PoolLogoutListener logoutListener;
    /** The game's custom text of the current login. */
    public String loginCustomString;
    /** The pool user id passed to order creation; set by the host. */
    public String sdkUserId;

    public void setCallBackListener(PoolSdkCallBackListener l) { callBackListener = l; }

    public void setLoginListener(PoolLoginListener l) { loginListener = l; }

    public void setPayListener(PoolPayListener l) { payListenter = l; }

    public void setExitDialogListener(PoolExitDialogListener l) { exitDialogListener = l; }

    public void setLogoutListener(PoolLogoutListener l) { logoutListener = l; }

    public PoolLoginInfo createLoginInfo() {
        return new PoolLoginInfo();
    }

    public String createPayCreateOrderUrl() {
        return PoolSdkConfig.getConfigByKey("ORDER_URL");
    }

    public abstract void getChannelParams();

    public abstract void applicationStart(Application application);

    public abstract void onCreate(Activity activity);

    public abstract void login(Activity activity, String custom);

    public abstract void pay(Activity activity, PoolPayInfo payInfo);

    public abstract void submitRoleData(Activity activity, PoolRoleInfo roleInfo);

    public abstract void showExitDialog(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void onConfigurationChanged(Configuration configuration);

    public abstract boolean hasLogout();

    public abstract boolean hasSwitchAccount();

    public abstract void switchAccount(Activity activity);

    public abstract boolean hasChannelCenter(Activity activity);

    public abstract void openChannelCenter(Activity activity);

    public abstract boolean hasExitDialog();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void trackEvent(Context context, String eventName, Map<String, Object> eventValue);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onDestroy(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onStop(Activity activity);
}
