/*
 * Holds SDK-wide state in one lazily created singleton: application context, fixed ids and
 * version, channel info, logged-in user and token, the saved account list and the current game
 * role. Activities attach a context through init or isContextNull, and other code such as Params
 * reads the getters while building requests. clear() drops the instance, so the next getInstance()
 * starts again from the field defaults, while the static orientation survives.
 */
package com.weldeno.local;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.init.SourceInfo;
import com.weldeno.moduel.login.LoginUserInfo;
import com.weldeno.utils.LogUtil;

import java.util.List;

/**
 * sdk的上下文，一些常用的以及全局变量，维护其生命周期
 */
public class SdkSession {
    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile SdkSession sdkSession;
    private Context ctx;
    /**
     * Static rather than per instance, so clear() leaves it unchanged, and init(Activity) without
     * an orientation keeps the earlier value, 0 if none was ever set.
     */
    private static int orientation;

    /* sdk版本 */
    private String sdkVersion = "1000400";
    /* 游戏id */
    private int gameId = 20;
    /* 平台id */
    private int platformId = 1;
    /* 接入渠道的appkey */
    private String appKey;
    /* 设备号 */
    private String deviceNo;
    /* 接入渠道的appId */
    private int appId;
    /* 渠道信息 */
    private SourceInfo sourceInfoEntry;
    private String userId, userName, token;
    /* 本地保存的账户列表 */
    private List<LoginUserInfo> listUsers;
    private GameInfo gameInfo;
    /* 是否绑定手机 */
    private String isBoundPhone;
    private String mac;
    private String adid;

    private SdkSession() {
    }

    public static SdkSession getInstance() {
        // The outer check avoids locking once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from each creating a session.
        if (sdkSession == null) {
            synchronized (SdkSession.class) {
                if (sdkSession == null) {
                    sdkSession = new SdkSession();
                }
            }
        }
        return sdkSession;
    }

    public static void init(Activity context, int orientation) {
        setContext(context);
        SdkSession.orientation = orientation;
    }

    public static void init(Activity context) {
        setContext(context);
    }

    public static void clear() {
        synchronized (SdkSession.class) {
            if (sdkSession != null) {
                // Empties the very list object given to saveUserList, since it is stored by
                // reference rather than copied.
                if (sdkSession.listUsers != null) {
                    sdkSession.listUsers.clear();
                }
                sdkSession.ctx = null;
            }
            // After this, getInstance builds a fresh session with defaults; anything still holding
            // the old reference, such as a Params built earlier, keeps seeing the old data.
            sdkSession = null;
        }
    }

    /* ----- 做一些基本信息的初始化工作--- */
    public static void isContextNull(Activity context) {
        // Only attaches a context when none is held; an existing one is never replaced here.
        Context ctx = getInstance().getAppContext();
        if (ctx != null) {
            return;
        }
        setContext(context);
    }

    private static void setContext(Activity context) {
        SdkSession session = getInstance();
        Context ctx = context.getApplicationContext();
        // Falls back to the Activity itself only when it has no application context; otherwise the
        // longer-lived application context is kept instead of the Activity.
        if (ctx == null) {
            LogUtil.errorLog("init getApplicationContext null!!!");
            session.ctx = context;
        } else {
            session.ctx = ctx;
        }
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setAppId(int id) {
        this.appId = id;
    }

    public void setSourceInfoEntry(SourceInfo entry) {
        this.sourceInfoEntry = entry;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    public void setUserName(String name) {
        this.userName = name;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void saveUserList(List<LoginUserInfo> list) {
        listUsers = list;
    }

    /**
     * 是否具备自动登录的条件，有之前保存的账户，且最上面缓存的用户拥有autoToken，则返回true
     */
    public boolean canAutoLogin() {
        return listUsers != null && listUsers.size() != 0 ? !TextUtils.isEmpty(listUsers.get(0).autoToken) : false;
    }

    public void setGameInfo(GameInfo info) {
        this.gameInfo = info;
    }

    public void setIsBoundPhone(String s) {
        isBoundPhone = s;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAdid() {
        return adid;
    }

    public Context getAppContext() {
        return ctx;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public int getGameId() {
        return gameId;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public String getMac() {
        return mac;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public SourceInfo getSourceInfoEntry() {
        return sourceInfoEntry;
    }

    public String getToken() {
        return token;
    }

    public List<LoginUserInfo> getUserList() {
        return listUsers;
    }

    public String getUserName() {
        return userName;
    }

    public boolean hasAccount() {
        return listUsers != null && listUsers.size() > 0;
    }

    public boolean isBoundPhone() {
        // Only the exact string "1" counts; null or any other value reads as false.
        return "1".equals(isBoundPhone);
    }
}
