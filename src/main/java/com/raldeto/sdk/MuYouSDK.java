package com.raldeto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.rallero.api.EnterGameCallBack;
import com.rallero.api.GameCallBack;
import com.rallero.api.InitCallBack;
import com.rallero.api.LoginCallBack;
import com.rallero.api.RalleRo;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.email.BindEmailDialog;
import com.weldeno.moduel.init.SourceInfo;
import com.weldeno.utils.LogUtil;

import java.util.Map;

/**
 * Does for the U8 host what PoolProxyChannel does for the pool host: each call goes through
 * RalleRo and each result is reported to U8SDK. The activity is always the U8 host's one.
 */
public class MuYouSDK {
    private static final String TAG = "MuYouSDK";
    private static volatile MuYouSDK instance;
    private boolean isAutoLogin = true;
    private String roleName;
    private int roleLevel = 0;

    private MuYouSDK() {
    }

    public static MuYouSDK getInstance() {
        if (instance == null) {
            synchronized (MuYouSDK.class) {
                if (instance == null) {
                    instance = new MuYouSDK();
                }
            }
        }
        return instance;
    }

    /**
     * The params are not read: the SDK takes its settings from the manifest and SourceInfo.xml.
     */
    public void initSDK(SDKParams params) {
        final Activity activity = U8SDK.getInstance().getContext();
        // The U8 host has no application hook of its own, so the SDK's start-up runs here.
        RalleRo.appStartUp(activity.getApplication());
        int orientation = RalleRo.PORTRAIT;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = RalleRo.LANDSCAPE;
        }
        // Facebook and Google login get their results through here.
        U8SDK.getInstance().setActivityCallback(new U8SDK.ActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                RalleRo.handleActivityResult(activity, data, requestCode, resultCode);
            }
        });
        RalleRo.init(activity, orientation, false, new InitCallBack() {
            @Override
            public void initFinished(boolean update) {
                LogUtil.debugLog(TAG, "init finished, update:" + update);
                // when an update dialog is shown, success is reported from updateDialogClosed
                if (!update) {
                    U8SDK.getInstance().onInitResult();
                }
            }

            @Override
            public void updateDialogClosed() {
                U8SDK.getInstance().onInitResult();
            }
        });
    }

    /**
     * Nothing in the SDK reads these params; they are only logged.
     */
    public void setupWithParams(String strParams) {
        LogUtil.debugLog(TAG, "setupWithParams:" + strParams);
    }

    public void login(Activity activity) {
        RalleRo.login(activity, new LoginCallBack() {
            @Override
            public void success(String userName, String userId, String token) {
                // logout and switch clear it; a success allows auto login again
                isAutoLogin = true;
                U8SDK.getInstance().onLoginResult(userName, userId, token);
            }

            @Override
            public void failed(String msg) {
                LogUtil.errorLog(TAG, "login failed:" + msg);
                U8SDK.getInstance().onLoginFailed(msg);
            }

            @Override
            public void exit() {

            }
        }, isAutoLogin);
    }

    public void switchLogin() {
        RalleRo.switchAccount(U8SDK.getInstance().getContext(), new Runnable() {
            @Override
            public void run() {
                isAutoLogin = false;
                U8SDK.getInstance().onSwitchAccount();
            }
        });
    }

    public void logout() {
        RalleRo.switchAccount(U8SDK.getInstance().getContext(), new Runnable() {
            @Override
            public void run() {
                isAutoLogin = false;
                U8SDK.getInstance().onLogout();
            }
        });
    }

    public void exitSDK() {
        RalleRo.handleBackAction(U8SDK.getInstance().getContext(), new Runnable() {
            @Override
            public void run() {
                U8SDK.getInstance().onExit();
            }
        });
    }

    /**
     * The role is cached for trackEvent. The level must parse as an int, or this throws. Other
     * types only update the cache.
     */
    public void submitExtraData(UserExtraData data) {
        roleName = data.getRoleName();
        roleLevel = Integer.parseInt(data.getRoleLevel());
        switch (data.getDataType()) {
            case UserExtraData.TYPE_SELECT_SERVER:
                RalleRo.rigsterServer(data.getServerID(), data.getServerName(), new GameCallBack() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void failed(String msg) {
                        LogUtil.errorLog(TAG, "rigsterServer failed:" + msg);
                    }
                });
                break;
            case UserExtraData.TYPE_ENTER_GAME:
                RalleRo.enterGame(U8SDK.getInstance().getContext(), data.getServerID(), data.getServerName(),
                        data.getRoleID(), roleName, roleLevel, new EnterGameCallBack() {
                            @Override
                            public void success() {
                            }

                            @Override
                            public void exit() {
                            }
                        });
                break;
            case UserExtraData.TYPE_LEVEL_UP:
                RalleRo.updateLevel(roleName, roleLevel, new GameCallBack() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void failed(String msg) {
                        LogUtil.errorLog(TAG, "updateLevel failed:" + msg);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Only the tutorial event is forwarded, with the last role submitted (null and 0 before any).
     */
    public void trackEvent(Context context, ReportParams params) {
        LogUtil.debugLog(TAG, "trackEvent:" + params.getEventName());
        if (TextUtils.equals(params.getEventName(), "af_complete_trial")) {
            RalleRo.tutorialComplete(context, roleName, roleLevel);
        }
    }

    public void showAccountCenter() {
        new BindEmailDialog(U8SDK.getInstance().getContext()).show();
    }

    /**
     * No function of the SDK answers these calls, so the answer is always null.
     */
    public String callFunc(String funcName, Map argMaps) {
        LogUtil.debugLog(TAG, "callFunc:" + funcName);
        return null;
    }

    /**
     * The sourceId read from SourceInfo.xml at init, or "" before that.
     */
    public String getGameSubKey() {
        SourceInfo info = SdkSession.getInstance().getSourceInfoEntry();
        return info == null ? "" : String.valueOf(info.sourceId);
    }
}
