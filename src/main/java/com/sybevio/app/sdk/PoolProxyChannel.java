/*
 * Connects the pool framework's login, payment, role reporting, back handling and lifecycle calls
 * to the RalleRo library, and relays the results to the framework's listeners. onCreate stores the
 * activity that onActivityResult later passes on, and it starts RalleRo init, whose finish is
 * reported through callBackListener. Login flows from login to sdklogin to loginCheck, which hands
 * RalleRo's user data to PoolLoginChecker. Payment first creates a server order, then maps the
 * order's product table to a product id and opens RalleRo's payment. Role data cached by
 * submitRoleData is reused by trackEvent, and logout or switchAccount clear the auto-login flag.
 */
package com.sybevio.app.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.weldeno.moduel.google.PayListener;
import com.sybevio.app.sdk.framework.PoolLoginChecker;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolPayCreateOrder;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.sybevio.app.sdk.framework.PoolUtils;
import com.rallero.api.EnterGameCallBack;
import com.rallero.api.GameCallBack;
import com.rallero.api.InitCallBack;
import com.rallero.api.LoginCallBack;
import com.rallero.api.RalleRo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts the pool framework calls to RalleRo. The fields cache the activity from onCreate, the
 * auto-login flag and the last submitted role.
 */
public class PoolProxyChannel extends PoolProxy {
    /**
     * Lazily created by getInstance; volatile so the double-checked locking there publishes a
     * fully built object to other threads.
     */
    private static volatile PoolProxyChannel instance;
    /**
     * Activity from the latest onCreate; onActivityResult forwards it to RalleRo, and it stays
     * null until onCreate runs.
     */
    private Activity mContext;
    /**
     * Starts true, so the first login in a process passes true to RalleRo.
     */
    private boolean isAutoLogin = true;
    /**
     * Last role name and level from submitRoleData, read by trackEvent; they stay null and 0 until
     * a role is submitted.
     */
    private String roleName;
    private int roleLevel = 0;

    /**
     * Package-private, so code outside this package obtains the object through getInstance.
     */
    PoolProxyChannel() {
    }

    public static PoolProxyChannel getInstance() {
        if (instance == null) {
            synchronized (PoolProxyChannel.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each constructing an object.
                if (instance == null) {
                    instance = new PoolProxyChannel();
                }
            }
        }
        return instance;
    }

    @Override
    public void getChannelParams() {
    }

    @Override
    public void applicationStart(Application paramApplication) {
        System.out.println("applicationStart");
        RalleRo.appStartUp(paramApplication);
    }

    @Override
    public void onCreate(Activity paramActivity) {
        mContext = paramActivity;
        // Set here, before RalleRo.init reports back through its callback.
        PoolSdkHelper.hasInit = true;
        initSdk(paramActivity, false);
    }

    private void initSdk(final Activity paramActivity, boolean isShowSplash) {
        // Orientation follows PoolUtils.isLandscape: landscape when true, portrait otherwise.
        int orientation = RalleRo.PORTRAIT;
        if (PoolUtils.isLandscape) {
            orientation = RalleRo.LANDSCAPE;
        }
        RalleRo.init(paramActivity, orientation, false, new InitCallBack() {
            @Override
            public void initFinished(boolean update) {
                PoolSdkLog.logError("渠道初始化成功");
                // when an update dialog is shown, success is reported from updateDialogClosed
                if (!update) {
                    callBackListener.poolSdkCallBack(11, "初始化成功");
                }
            }

            @Override
            public void updateDialogClosed() {
                callBackListener.poolSdkCallBack(11, "初始化成功");
            }
        });
    }

    @Override
    public void login(Activity paramActivity, String paramCustom) {
        // Kept in the inherited field so loginCheck can attach it to the login info once RalleRo
        // reports success; a direct sdklogin call reuses whatever value was stored last.
        loginCustomString = paramCustom;
        // Sends an Adjust event with this fixed token on every login attempt, before RalleRo's
        // login opens.
        AdjustEvent adjustEvent = new AdjustEvent("dlxlmr");
        Adjust.trackEvent(adjustEvent);
        sdklogin(paramActivity);
    }

    public void sdklogin(Activity paramActivity) {
        RalleRo.login(paramActivity, new LoginCallBack() {
            @Override
            public void success(String userName, String userId, String token) {
                PoolSdkLog.logError("渠道登录成功");
                // Restores auto-login after a success; logout and switchAccount clear it, and
                // sdklogin passes it as RalleRo.login's last argument.
                isAutoLogin = true;
                // RalleRo's userName and userId arrive in loginCheck as uid and openId, and become
                // the login info's user name and open id.
                loginCheck(userName, userId, token);
            }

            @Override
            public void failed(String msg) {
                PoolSdkLog.logError("login" + msg);
                // Failures go straight to loginListener without any server check.
                loginListener.onLoginFailed(msg);
            }

            @Override
            public void exit() {

            }
        }, isAutoLogin);
    }

    /**
     * Builds the login info from the inherited template and stamps it with the current time in
     * milliseconds. PoolLoginChecker then verifies it and reports to loginListener.
     */
    private void loginCheck(String uid, String openId, String token) {
        PoolLoginInfo loginInfo = createLoginInfo();
        loginInfo.setToken(token);
        loginInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        loginInfo.setOpenId(openId);
        loginInfo.setCustom(loginCustomString);
        loginInfo.setUserName(uid);
        PoolLoginChecker loginCheck = new PoolLoginChecker(loginInfo,
                loginListener);
        loginCheck.startCheck();
    }


    /**
     * Maps the payment to a product id using the order's products JSON, an object keyed by product
     * id whose values hold amount and name strings. Keys whose amount equals the payment amount,
     * ignoring case, are collected. One match is returned without checking the name; several are
     * narrowed to the first whose name equals the product name. Example: p1 and p2 both have
     * amount 99 and are named A and B; a payment of 99 named B gives p2. No match, no name match
     * or a JSON error gives null.
     */
    private String getProductIdByAmountAndProductName(PoolPayOrderInfo orderInfo, final PoolPayInfo poolPayInfo) {
        String products = orderInfo.getProducts();
        String postAmount = poolPayInfo.getAmount();
        String productName = poolPayInfo.getProductName();
        try {
            JSONObject jsonObject = new JSONObject(products);
            Iterator<String> iterator = jsonObject.keys();
            List<String> list = new ArrayList<String>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString throws when an entry lacks amount, which ends the whole lookup in the
                // catch with null.
                String amount = jsonObject.getJSONObject(key).getString("amount");
                if (postAmount.equalsIgnoreCase(amount)) {
                    list.add(key);
                }

            }
            if (list.size() > 0) {
                if (list.size() == 1) {
                    return list.get(0);
                } else {
                    // Candidates are tried in the order the JSON keys were iterated, so the first
                    // name match wins.
                    for (int i = 0; i < list.size(); i++) {
                        String name = jsonObject.getJSONObject(list.get(i)).getString("name");
                        if (productName != null && productName.equals(name)) {
                            return list.get(i);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void pay(final Activity paramActivity, final PoolPayInfo poolPayInfo) {
        // The order is created on the server first, with the user id from login; RalleRo's payment
        // opens only after that succeeds.
        PoolPayCreateOrder createOrder = new PoolPayCreateOrder(poolPayInfo, sdkUserId, createPayCreateOrderUrl());
        createOrder.createOrder(paramActivity, new PoolPayOrderListener() {
            @Override
            public void onCreateOrderSuccess(PoolPayOrderInfo poolOrderInfo) {
                // Each purchase is sent as a single unit named after the product.
                int gameMoney = 1;
                String gameMoneyName = poolPayInfo.getProductName();
                // The server's query id serves as both the order number and the extra data handed
                // to RalleRo.
                String gamePayExtra = poolOrderInfo.getQueryId();
                // The currency code comes from the framework config key CURRENCY.
                String priceCode = PoolSdkConfig.getConfigByKey("CURRENCY");
                // The amount string must be a whole number; Long.parseLong throws on values such
                // as 9.99 or on empty text.
                long priceAmount = Long.parseLong(poolPayInfo.getAmount());
                // Null when the lookup finds no product; the call below receives it unchanged.
                String productId = getProductIdByAmountAndProductName(poolOrderInfo, poolPayInfo);
                PoolSdkLog.logError("gameOrderNo--" + gamePayExtra + "--skuId--" + productId
                        + "--gameMoney--" + gameMoney + "--gameMoneyName--" + gameMoneyName + "--gamePayExtra--"
                        + gamePayExtra + "--priceCode--" + priceCode + "--priceAmount--" + priceAmount);
                RalleRo.onlinePay(paramActivity, gamePayExtra, productId, gameMoney, gameMoneyName,
                        gamePayExtra, priceCode, priceAmount, new PayListener() {

                            @Override
                            public void payFail(int errorCode, String msg) {
                                // Failure reports the game's custom string from the pay info
                                // together with RalleRo's message; the error code is not
                                // forwarded.
                                payListenter.onPayFailed(poolPayInfo.getCustom(), msg);
                            }

                            @Override
                            public void paySuccess(String ralleRoOrderNo) {
                                // Success reports RalleRo's own order number rather than the
                                // server query id.
                                payListenter.onPaySuccess(ralleRoOrderNo);
                            }
                        });
            }

            @Override
            public void onCreateOrderFailed(String paramString) {
                // Reported only when a pay listener is set.
                if (payListenter != null) {
                    payListenter.onPayFailed(poolPayInfo.getCustom(), paramString);
                }
            }

        });
    }

    @Override
    public void submitRoleData(Activity paramActivity, PoolRoleInfo poolRoleInfo) {
        // Name and level are cached for trackEvent before the call type is checked, so every call
        // type updates them; the level must parse as an int or parseInt throws.
        roleName = poolRoleInfo.getRoleName();
        roleLevel = Integer.parseInt(poolRoleInfo.getRoleLevel());
        String type = poolRoleInfo.getCallType();
        // Call type 2 registers the server, 1 enters the game with the role, and 3 reports a level
        // change; any other type only updates the cache. The type must be non-null. The RalleRo
        // callbacks below are empty, so their outcomes are not reported back.
        if (type.equals("2")) {
            RalleRo.rigsterServer(
                    poolRoleInfo.getServerID(),
                    poolRoleInfo.getServerName(),
                    new GameCallBack() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void failed(String msg) {
                        }
                    });
        } else if (type.equals("1")) {
            RalleRo.enterGame(
                    paramActivity,
                    poolRoleInfo.getServerID(),
                    poolRoleInfo.getServerName(),
                    poolRoleInfo.getRoleID(),
                    poolRoleInfo.getRoleName(),
                    Integer.parseInt(poolRoleInfo.getRoleLevel()),
                    new EnterGameCallBack() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void exit() {
                        }
                    });
        } else if (type.equals("3")) {
            RalleRo.updateLevel(poolRoleInfo.getRoleName(), Integer.parseInt(poolRoleInfo.getRoleLevel()),
                    new GameCallBack() {

                        @Override
                        public void success() {

                        }

                        @Override
                        public void failed(String msg) {

                        }
                    });
        }
    }

    @Override
    public void showExitDialog(final Activity paramActivity) {
        // RalleRo decides how to handle back; the runnable finishes the activity.
        RalleRo.handleBackAction(paramActivity, new Runnable() {
            @Override
            public void run() {
                paramActivity.finish();
            }
        });
    }

    private void exitDialog(final Activity mActivity) {
        final AlertDialog.Builder exitDialog = new AlertDialog.Builder(mActivity);
        exitDialog.setTitle("确定要退出游戏吗？");
        exitDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitDialogListener.onDialogResult(1, "退出成功");
                    }
                });
        exitDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitDialogListener.onDialogResult(-1, "取消退出");
                    }
                });
        exitDialog.show();
    }

    @Override
    public void logout(Activity paramActivity) {
        // When RalleRo runs the runnable, auto-login is cleared so the next sdklogin passes false,
        // and the framework is told the user logged out.
        RalleRo.switchAccount(paramActivity, new Runnable() {
            @Override
            public void run() {
                isAutoLogin = false;
                logoutListener.onLogoutSuccess();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {

    }

    @Override
    public boolean hasLogout() {
        // Logout and account switch are both reported as supported, and both run the same RalleRo
        // account switch.
        return true;
    }

    @Override
    public boolean hasSwitchAccount() {
        PoolSdkLog.logInfo("king_game=true");
        return true;
    }

    @Override
    public void switchAccount(Activity paramActivity) {
        // Same handling as logout: both map to RalleRo's account switch and report through
        // logoutListener.
        RalleRo.switchAccount(paramActivity, new Runnable() {
            @Override
            public void run() {
                isAutoLogin = false;
                logoutListener.onLogoutSuccess();
            }
        });
    }

    @Override
    public boolean hasChannelCenter(Activity paramActivity) {
        // No channel center is offered, so openChannelCenter below does nothing.
        return false;
    }

    @Override
    public void openChannelCenter(Activity paramActivity) {

    }

    @Override
    public boolean hasExitDialog() {
        // Exit is handled through showExitDialog, which defers to RalleRo.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the activity stored by onCreate rather than a parameter, so results that arrive
        // before onCreate pass null.
        RalleRo.handleActivityResult(mContext, data, requestCode, resultCode);
    }

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValue) {
        PoolSdkLog.logInfo("trackEvent...=" + eventName);
        // Only this event name is forwarded, and TextUtils.equals tolerates a null name. It sends
        // the role cached by submitRoleData, so before any submission the name is null and the
        // level is 0.
        if (TextUtils.equals(eventName, "af_complete_trial")) {
            RalleRo.tutorialComplete(context, roleName, roleLevel);
        }
    }

    @Override
    public void onNewIntent(Activity paramActivity, Intent paramIntent) {

    }

    @Override
    public void onDestroy(Activity paramActivity) {

    }

    @Override
    public void onPause(Activity paramActivity) {

    }

    @Override
    public void onRestart(Activity paramActivity) {

    }

    @Override
    public void onResume(Activity paramActivity) {
    }

    @Override
    public void onStart(Activity paramActivity) {

    }

    @Override
    public void onStop(Activity paramActivity) {

    }
}
