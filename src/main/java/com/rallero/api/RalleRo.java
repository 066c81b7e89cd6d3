/*
 * Static entry point through which the game reaches the SDK: init, login and account switching,
 * back-key exit, Google Play purchases, server and role reporting, activity-result routing and app
 * start-up tracking. Each method hands off to a manager or request API and adapts its callbacks to
 * the game's callback types. A purchase runs in three asynchronous stages: product details are
 * fetched from Google, an SDK order is requested from the server, then the Google billing flow is
 * launched with that order. A loading dialog opens at the start and is closed on each failure path
 * shown here. Role data lives in the session's shared GameInfo, which enterGame and updateLevel
 * both update before reporting.
 */
package com.rallero.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.SkuDetails;
import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.moduel.firebase.FirebaseMgr;
import com.weldeno.moduel.game.GameHelper;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.game.GameRequestApi;
import com.weldeno.moduel.google.GoogleProductMgr;
import com.weldeno.moduel.google.PayListener;
import com.weldeno.moduel.google.QueryProductCallBack;
import com.weldeno.moduel.init.InitMgr;
import com.weldeno.moduel.init.SwitchAccountMgr;
import com.weldeno.moduel.login.FbLogic;
import com.weldeno.moduel.login.GoogleLoginLogic;
import com.weldeno.moduel.login.LoginHelper;
import com.weldeno.moduel.logout.LogoutDialog;
import com.weldeno.moduel.logout.LogoutRequestApi;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.FileUtils;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;
import com.google.firebase.FirebaseApp;

import java.util.List;

public class RalleRo {

    public static final int PORTRAIT = 1;//竖屏
    public static final int LANDSCAPE = 2;//横屏

    /**
     * The constructor throws, so the class is usable only through its static methods, even via
     * reflection.
     */
    private RalleRo() {
        throw new RalleRoException();
    }

    /**
     * 0.初始化
     *
     * @param act          上下文
     * @param initCallBack 初始化回调
     */
    public static void init(Activity act, int screenOrientation, boolean isShowSplash, InitCallBack initCallBack) {
        // A null activity fails fast with RalleRoException instead of reaching InitMgr.
        if (act == null) {
            throw new RalleRoException("Argument 'activity' in Methed 'RalleRo.init' can't be null !!!");
        }

        // A missing network only shows a toast; initialisation still goes ahead.
        if (!NetworkUtils.isNetworkConnected(act)) {
            CHToast.show(act, "Network unavailable");
        }

        InitMgr.init(act, screenOrientation, isShowSplash, initCallBack);
    }

    /**
     * 1.切换账号
     *
     * @param context 上下文
     * @param runnable 退出回调
     */
    public static void switchAccount(Activity context, Runnable runnable) {
        // The exit request is sent before the switch starts, then SwitchAccountMgr takes over with
        // the game's runnable.
        LogoutRequestApi.exit();
        SwitchAccountMgr.doSwitch(context, runnable);
    }

    /**
     * 2.执行登录
     *
     * @param context        上下文
     * @param callBack       回调
     * @param allowAutoLogin 是否允许自动登录
     * @param isShowProtocol 未使用
     */
    public static void login(Activity context, LoginCallBack callBack, boolean allowAutoLogin, boolean isShowProtocol) {
        SdkSession.isContextNull(context);
        // The Google billing client is set up on every login call, before LoginHelper starts the
        // login.
        GoogleProductMgr.getInstance().initBillingClient(context);
        LoginHelper.doLogin(context, callBack, allowAutoLogin);
    }

    /**
     * 2.执行登录
     *
     * @param context        上下文
     * @param callBack       回调
     * @param allowAutoLogin 是否允许自动登录
     */
    public static void login(Activity context, LoginCallBack callBack, boolean allowAutoLogin) {
        login(context, callBack, allowAutoLogin, true);
    }

    /**
     * 游戏内按返回键时
     *
     * @param context 上下文
     * @param runnable 退出回调
     */
    public static void handleBackAction(Activity context, Runnable runnable) {
        SdkSession.isContextNull(context);
        // Success and failure of the dialog's request end the same way, so the game's runnable
        // runs whatever the request result.
        LogoutDialog logoutDialog = new LogoutDialog(context, new IRequestListener<String>() {
            @Override
            public void success(String response) {
                exit();
            }

            @Override
            public void failed(int netCode, String errorMsg) {
                exit();
            }

            private void exit() {
                LogoutRequestApi.exit();
                // runnable may be null; in that case only the exit request is sent.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        logoutDialog.show();
    }

    /**
     * 3.在线支付
     *
     * @param context           上下文
     * @param orderNo           游戏订单号
     * @param productId         商品id
     * @param productAmount     商品数量
     * @param currencyName      货币名称
     * @param gameExtendsParams 游戏透传参数
     * @param currencyCode      货币缩写
     * @param currencyAmount    货币总额
     * @param payListener       游戏支付回调
     */
    public static void onlinePay(Activity context,
                                 String orderNo,
                                 String productId,
                                 int productAmount,
                                 String currencyName,
                                 String gameExtendsParams,
                                 String currencyCode,
                                 long currencyAmount,
                                 PayListener payListener) {
        // Each stage writes the order and product to the device log, leaving a trace of where a
        // purchase stopped.
        FileUtils.saveLogToDevice(context, "-----------------onlinePay:" + orderNo + ":" + productId + "-----------------");
        // The dialog is closed by the failure branches below; on success it is not closed anywhere
        // in this class.
        LoadingDialog.start(context);
        // 1.到谷歌获取商品详情
        GoogleProductMgr.getInstance().getProductInfo(productId, new QueryProductCallBack() {
            @Override
            public void success(SkuDetails skuDetailsInfo) {
                LogUtil.debugLog("get product success:" + skuDetailsInfo.getOriginalJson());
                FileUtils.saveLogToDevice(context, "| get product success:" + skuDetailsInfo.getOriginalJson());

                // The game's listener is wrapped so that any payment failure, including those
                // raised in payToOnline, first closes the loading dialog. Success is passed on
                // unchanged.
                RalleRo.payToOnline(context, orderNo, productAmount, gameExtendsParams, currencyName, skuDetailsInfo, new PayListener() {
                    @Override
                    public void paySuccess(String orderNo) {
                        if (payListener != null) {
                            payListener.paySuccess(orderNo);
                        }
                    }

                    @Override
                    public void payFail(int code, String errorMsg) {
                        LoadingDialog.stop();
                        if (payListener != null) {
                            payListener.payFail(code, errorMsg);
                        }
                    }
                });
            }

            @Override
            public void failed(int code, String error) {
                FileUtils.saveLogToDevice(context, "| get product failed:" + code + "__" + error);
                LoadingDialog.stop();
                if (payListener != null) {
                    payListener.payFail(code, error);
                }
            }
        });
    }

    /**
     * 3.在线支付
     *
     * @param context           上下文
     * @param orderNo           订单号
     * @param productAmount     商品数量
     * @param gameExtendsParams 游戏透传参数
     * @param currencyName      货币名称
     * @param skuDetails        商品对象
     * @param payListener       游戏支付回调
     */
    private static void payToOnline(Activity context,
                                    String orderNo,
                                    int productAmount,
                                    String gameExtendsParams,
                                    String currencyName,
                                    SkuDetails skuDetails,
                                    PayListener payListener) {

        // The network is checked only after product details have arrived. payListener here is
        // always the wrapper from onlinePay, so this failure, with code 30004, also closes the
        // dialog.
        if (!NetworkUtils.isNetworkConnected(context)) {
            payListener.payFail(30004, "Network unavailable");
            CHToast.show(context, "Network unavailable");
            return;
        }

        FileUtils.saveLogToDevice(context, "| payToOnline:" +
                orderNo + "__" +
                productAmount + "__" +
                gameExtendsParams + "__" +
                currencyName + "__" +
                skuDetails.getOriginalJson() + ";;;" +
                skuDetails.getSku());
        // Asks the server for an SDK order tied to the game's order and the Google product.
        PayRequestApi.getOrder(1, orderNo, productAmount, gameExtendsParams, currencyName, skuDetails, new IRequestListener<List<String>>() {
            @Override
            public void success(List<String> orderInfo) {

                // The Google flow is launched with the SDK's own order number, the first element
                // of the response, not with the game's orderNo.
                String sdkOrderNo = orderInfo.get(0);
                FileUtils.saveLogToDevice(context, "| getOrderInfo" + sdkOrderNo);
                // 2.拉起支付并处理结果回调
                GoogleProductMgr.getInstance().launchGoogleFlow(context,
                        sdkOrderNo,
                        skuDetails,
                        payListener);
            }

            @Override
            public void failed(int code, String error) {
                FileUtils.saveLogToDevice(context, "| getOrderInfo_Failed" + code + "__" + error);
                // The dialog is stopped here and again by the wrapping listener, and the toast
                // shows the server's error text.
                LoadingDialog.stop();
                CHToast.show(context, error);

                if (payListener != null) {
                    payListener.payFail(code, error);
                }
            }
        });
    }

    /**
     * 4.注册服务器信息
     *
     * @param serverId   游戏服务器id
     * @param serverName 游戏服务器名称
     * @param callBack   游戏回调
     */
    public static void rigsterServer(String serverId, String serverName, GameCallBack callBack) {
        // callBack may be null, in which case the result is dropped. On failure the game receives
        // only the message, not netCode.
        GameRequestApi.registerServer(serverId, serverName, new IRequestListener<String>() {
            @Override
            public void success(String response) {
                if (callBack != null) {
                    callBack.success();
                }
            }

            @Override
            public void failed(int netCode, String errorMsg) {
                if (callBack != null) {
                    callBack.failed(errorMsg);
                }
            }
        });
    }

    /**
     * 5.进入游戏时调用
     * 记录角色信息，便于角色升级时使用
     *
     * @param serverId   游戏服务器id
     * @param serverName 游戏服务器名称
     * @param roleId     游戏角色id
     * @param roleName   游戏角色名称
     * @param roleLevel  游戏角色等级
     * @param callBack   游戏回调
     */
    public static void enterGame(Activity context,
                                 String serverId,
                                 String serverName,
                                 String roleId,
                                 String roleName,
                                 int roleLevel,
                                 EnterGameCallBack callBack) {
        // The session's GameInfo is reused so that fields set elsewhere survive; a new one is made
        // only when none is stored yet.
        GameInfo gameInfo = SdkSession.getInstance().getGameInfo();
        if (gameInfo == null) {
            gameInfo = new GameInfo();
        }

        gameInfo.serverNo = serverId;
        gameInfo.serverName = serverName;

        gameInfo.roleId = roleId;
        gameInfo.roleName = roleName;
        // The level is stored as text, so 30 becomes "30".
        gameInfo.roleLevel = String.valueOf(roleLevel);

        SdkSession.getInstance().setGameInfo(gameInfo);

        GameHelper.enterGame(context, callBack, false);
    }

    /**
     * 6.角色升级
     *
     * @param roleName  游戏角色名称
     * @param roleLevel 游戏角色等级
     * @param callBack  游戏回调
     */
    public static void updateLevel(String roleName, int roleLevel, GameCallBack callBack) {
        // Only name and level change here; server and role id keep their values from enterGame, or
        // whatever a new GameInfo holds.
        GameInfo gameInfo = SdkSession.getInstance().getGameInfo();
        if (gameInfo == null) {
            gameInfo = new GameInfo();
        }

        gameInfo.roleName = roleName;
        gameInfo.roleLevel = String.valueOf(roleLevel);

        SdkSession.getInstance().setGameInfo(gameInfo);

        GameHelper.levelUp(callBack);
    }

    /**
     * 7.回调处理
     * fb
     * google
     *
     * @param activity 上下文
     */
    public static void handleActivityResult(Activity activity, Intent data, int requestCode, int resultCode) {
        SdkSession.isContextNull(activity);
        // The result goes to the Facebook and Google login handlers independently, so both may
        // receive it; a handler that was never initialised is skipped.
        if (FbLogic.hasInited()) {
            FbLogic.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (GoogleLoginLogic.hasInited()) {
            GoogleLoginLogic.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 8.app启动时调用
     *
     * @param application 上下文
     */
    public static void appStartUp(Application application) {
        // Firebase is initialised first, ahead of FirebaseMgr and AdjustMgr.
        FirebaseApp.initializeApp(application);
        FirebaseMgr.getInstance().init(application);
        AdjustMgr.getInstance().init(application);
    }

    /**
     * 9 完成教程
     *
     * @param context   上下文
     * @param name      游戏角色名称
     * @param roleLevel 游戏角色等级
     */
    public static void tutorialComplete(Context context, String name, int roleLevel) {
        // The completion is recorded with Adjust first, then with Firebase.
        AdjustMgr.getInstance().tutorialComplete();
        FirebaseMgr.getInstance().tutorialCompleteEvent();
    }

}
