/*
 * Adapts the U8 user interface to the MuYou SDK. Building the adapter initialises the MuYouSDK
 * singleton with the U8SDK parameters, and each user action after that is forwarded to that same
 * singleton. The stored activity is passed on only by login and trackEvent.
 */
package com.raldeto.sdk;

import android.support.v4.app.FragmentActivity;

import java.util.Map;

public class MuYouUser extends U8UserAdapter {
    private String[] supportedMethods = {
            "login",// 登录
            "switchLogin",// 切换账号
            "logout",// 注销登录
            "exit"// 退出SDK(游戏)
    };

    private FragmentActivity context;

    public MuYouUser(FragmentActivity ctx) {
        context = ctx;

        // Initialisation runs in the constructor, so the SDK is set up before login or any other
        // forwarded call can reach it.
        MuYouSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
    }

    @Override
    public void setupWithParams(String strParams) {
        MuYouSDK.getInstance().setupWithParams(strParams);
    }

    @Override
    public void login() {
        MuYouSDK.getInstance().login(context);
    }

    @Override
    public void switchLogin() {
        MuYouSDK.getInstance().switchLogin();
    }

    @Override
    public void logout() {
        MuYouSDK.getInstance().logout();
    }

    @Override
    public void exit() {
        MuYouSDK.getInstance().exitSDK();
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        MuYouSDK.getInstance().submitExtraData(data);
    }

    @Override
    public void trackEvent(ReportParams params) {
        MuYouSDK.getInstance().trackEvent(this.context, params);
    }

    @Override
    public void showAccountCenter() {
        MuYouSDK.getInstance().showAccountCenter();
    }

    @Override
    public String callFunc(String funcName, Map argMaps) {
        return MuYouSDK.getInstance().callFunc(funcName, argMaps);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Answers true for any name, whatever it is.
        return true;
    }

    @Override
    public String getGameSubKey() {
        // The sub key comes straight from the MuYou SDK; nothing is cached here.
        return MuYouSDK.getInstance().getGameSubKey();
    }
}
