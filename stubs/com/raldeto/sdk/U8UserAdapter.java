// Stand-in for the U8 framework's user plugin base that a channel's user adapter extends.
package com.raldeto.sdk;

import java.util.Map;

public abstract class U8UserAdapter {
    public abstract void setupWithParams(String strParams);

    public abstract void login();

    public abstract void switchLogin();

    public abstract void logout();

    public abstract void exit();

    public abstract void submitExtraData(UserExtraData data);

    public abstract void trackEvent(ReportParams params);

    public abstract void showAccountCenter();

    public abstract String callFunc(String funcName, Map argMaps);

    public abstract boolean isSupportMethod(String methodName);

    public abstract String getGameSubKey();
}
