/*
 * Wraps the Play Billing client for one-time in-app products. initBillingClient builds and
 * connects the client. getProductInfo fetches a product's details, and launchGoogleFlow opens
 * checkout tagged with the hashed user id and the SDK order number. The client reports results to
 * onPurchasesUpdated, which sends each purchased item through handlePurchase: unacknowledged ones
 * are verified with the server, retried on failure, and consumed once accepted. queryPurchases
 * sends the purchases the client still returns through the same path. The client, activity and pay
 * listener are static, so the latest activity and the listener of the latest launch receive every
 * later callback, toast and dialog.
 */
package com.weldeno.moduel.google;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.moduel.firebase.FirebaseMgr;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.FileUtils;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleProductMgr implements PurchasesUpdatedListener {

    private static final String TAG = GoogleProductMgr.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private volatile static GoogleProductMgr instance;

    /**
     * Replaced by each initBillingClient call. It is used for file logs, for posting to the UI
     * thread, and for dialogs and toasts, so it must be set before any billing call.
     */
    private static Activity mActivity;

    /**
     * Null before initBillingClient and after destroyClient. querySkuInfo, launchGoogleFlow,
     * confirmPurchase and queryPurchases call isReady on it without a null check.
     */
    private static BillingClient mBillingClient;

    //商品类别，消耗品，非消耗品
    private static final int PRODUCT_INAPP = 1;
    private static final int PRODUCT_SUBS = 2;

    /**
     * Counts verification failures with code -1. Only a server status of "1" resets it, so after
     * three network failures every further one goes straight to the retry dialog until a
     * verification succeeds.
     */
    private int verifyCount = 0; // 验单失败的重试次数

    /**
     * Holds the most recently started 3-second retry timer.
     */
    private CountDownTimer verifyCountTimer;

    private static final int NETWORK_ERROR = 10005; // 没有网络
    private static final int FREE_PRODUCT_SUCCESS = 10006; // 免费商品成功
    private static final int VERIFY_STATUS_ERROR = -10004;
    private static final int VERIFY_DATA_ERROR = -10004;
    private static final int JSON_ERROR = -10003; // json解析异常

    /**
     * Set by each launchGoogleFlow. The billing callbacks carry no listener, so onPurchasesUpdated
     * and handlePurchase report through this one.
     */
    private static PayListener mPayListener;

    private GoogleProductMgr() {

    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads from both creating it.
     */
    public static GoogleProductMgr getInstance() {
        if (instance == null) {
            synchronized (GoogleProductMgr.class) { // 锁定操作一个类的class对象的权限
                if (instance == null) {
                    instance = new GoogleProductMgr();
                }
            }
        }
        return instance;
    }

    //谷歌连接
    public void initBillingClient(Activity activity) {
        // Only the first call builds and connects the client; later calls just replace the
        // activity that every callback and dialog uses. After destroyClient a new call builds a
        // fresh client.
        mActivity = activity;
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            startClientConnect();
        }
    }

    /**
     * Connects only when the client is not ready, and the setup result is only logged. After a
     * failure or a disconnect, isReady stays false, and the query, launch, consume and restore
     * paths show the connect toast instead.
     */
    private void startClientConnect() {
        FileUtils.saveLogToDevice(mActivity,"Start_Connect_Google");
        if (!mBillingClient.isReady()) {
            FileUtils.saveLogToDevice(mActivity,"Connecting.......");
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int code = billingResult.getResponseCode();
                    String message = billingResult.getDebugMessage();
                    LogUtil.debugLog("onBillingSetupFinished:" +code);
                    FileUtils.saveLogToDevice(mActivity,"startClientConnect:"+code +"_"+message);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogUtil.debugLog(TAG, "google service connect success");
                    } else {
                        LogUtil.debugLog(TAG, "google service connect failed__:" + code + ";;;" + message);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    // No reconnect is attempted here; a new connection is made only when
                    // destroyClient and then initBillingClient run again.
                    FileUtils.saveLogToDevice(mActivity,"onBillingServiceDisconnected");
                    LogUtil.debugLog(TAG, "google service disconnect");
                }
            });
        }else {
            FileUtils.saveLogToDevice(mActivity,"startClientConnect No Ready ");
        }
    }

    //谷歌支付服务断开
    public void destroyClient() {
        // Ends the connection and clears the client so the next initBillingClient builds a new
        // one. mActivity and mPayListener are kept.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
            FileUtils.saveLogToDevice(mActivity,"Google_Release_Success");
            LogUtil.debugLog("Google_Release_Success");
        }
    }

    //获取商品
    public void getProductInfo(String productId, QueryProductCallBack queryCallBack) {
        // Delegates unchanged; the callback receives only the first matching SkuDetails.
        querySkuInfo(productId, queryCallBack);
    }


    //查询商品的详细信息

    private void querySkuInfo(String productId, QueryProductCallBack callBack) {
        LogUtil.debugLog(TAG, "__google查询商品id__:" + productId);
        FileUtils.saveLogToDevice(mActivity,"|  Google product query Id__:" + productId  +"__" +(mBillingClient!=null));
        // Requires initBillingClient to have run. If the client is not ready the callback is never
        // called; the loading dialog is stopped and a toast shown instead.
        if (mBillingClient.isReady()){
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            List<String> productIdList = new ArrayList<>();
            productIdList.add(productId);
            // Queries one product id as the INAPP type, so a subscription id would come back with
            // no details.
            params.setSkusList(productIdList).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Process the result.

                            LogUtil.debugLog(TAG, "__google查询商品回调__:" + billingResult.getResponseCode() + ";;" +
                                    billingResult.getDebugMessage());
                            FileUtils.saveLogToDevice(mActivity,"|  Google product query callback__:" + billingResult.getResponseCode() +"__" +
                                    billingResult.getDebugMessage());

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // With an OK code, a non-empty list delivers its first element on
                                // the UI thread. An empty or null list reports 30005 instead. With
                                // a null callback, the result is only logged.
                                if (callBack != null && skuDetailsList != null && skuDetailsList.size() > 0) {
                                    LogUtil.debugLog(TAG, "__google查询商品结果__:" + billingResult.getResponseCode() + ";;;" + skuDetailsList.get(0).getOriginalJson());
                                    FileUtils.saveLogToDevice(mActivity,"|  Google product query success__:" + skuDetailsList.get(0).getSku());
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callBack.success(skuDetailsList.get(0));
                                        }
                                    });
                                } else {
                                    FileUtils.saveLogToDevice(mActivity,"|  Google product query failed__:" + (callBack!= null) +"__" +
                                            (skuDetailsList != null));
                                    if (callBack != null && mActivity != null) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callBack.failed(30005, "query purchases list empty");
                                            }
                                        });
                                    }

                                }
                            } else {
                                // A non-OK response passes the Billing response code and debug
                                // message straight to the callback, on the UI thread.
                                if (callBack != null && mActivity != null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callBack.failed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                                        }
                                    });
                                }
                            }
                        }
                    });
        }
        else{
            FileUtils.saveLogToDevice(mActivity,"|  BilliClient:querySkuInfo is not ready");
            LogUtil.debugLog("BilliClient:querySkuInfo is not ready");

            LoadingDialog.stop();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CHToast.show(mActivity, ViewUtil.getString(mActivity, "string_connect_google_4"));
                }
            });
        }
    }


    //启动谷歌支付流
    public void launchGoogleFlow(Activity activity,final String sdkOrderNo, SkuDetails skuDetails, final PayListener payListener) {
        FileUtils.saveLogToDevice(activity,"|  launchGoogleFlow");
        // Stored before the readiness check, so even a launch that fails to start replaces the
        // listener that later purchase callbacks use.
        mPayListener = payListener;
        // Requires initBillingClient to have run, since the client is dereferenced without a null
        // check. When it is not ready the listener is never called; only the loading dialog is
        // stopped and a toast shown.
        if (mBillingClient.isReady()){
                // Uses support for the IN_APP_ITEMS_ON_VR feature as the gate. A non-OK answer
                // goes to payFail with that feature result's own code and message, and no flow is
                // launched.
                final int code =  mBillingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR).getResponseCode();
                final String message =  mBillingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR).getDebugMessage();
                FileUtils.saveLogToDevice(activity,"|  Google_Support:" + code  +"__" + message);
                if (code == BillingClient.BillingResponseCode.OK){
                    LogUtil.debugLog(TAG,"device is Support");
                    // The account id is the MD5 of the current user id, and the profile id is the
                    // SDK order number, so the purchase record carries both.
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .setObfuscatedAccountId(CryptionUtil.encodeMd5(SdkSession.getInstance().getCurrentUserId()))
                            .setObfuscatedProfileId(sdkOrderNo)
                            .build();

                    // An OK result only means checkout was shown; the outcome arrives later in
                    // onPurchasesUpdated. A non-OK result goes to payFail on the UI thread.
                    final BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                    FileUtils.saveLogToDevice(activity,"|  LaunchGoogleFlow_CallBack:" + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && payListener != null) {
                        // 失败
                        if (payListener != null && activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    payListener.payFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                                }
                            });
                        }
                    }
                }else{
                    if (payListener != null && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payListener.payFail(code, message);
                            }
                        });
                    }
                }


        }else{
            FileUtils.saveLogToDevice(mActivity,"|  BilliClient:launchGoogleFlow is not ready");
            LogUtil.debugLog("BilliClient:launchGoogleFlow is not ready");

            LoadingDialog.stop();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CHToast.show(mActivity, ViewUtil.getString(mActivity, "string_connect_google_4"));
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtil.debugLog(TAG, "onPurchasesUpdated_____:" + billingResult.getResponseCode() + ";;" + purchases);
        // Routes the checkout result. OK with purchases hands each one to handlePurchase. OK with
        // a null list reports 30001. ITEM_ALREADY_OWNED re-queries owned purchases so the
        // unconsumed item is processed instead of failing. Any other code, such as a user cancel,
        // stops the loading dialog and reports the code.
        final int code = billingResult.getResponseCode();
        final String message = billingResult.getDebugMessage();
        FileUtils.saveLogToDevice(mActivity,"|  onPurchasesUpdated__" + code  +"__" +message + "__"+ (purchases!=null));
        if (code == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                if (mPayListener != null) {
                    mPayListener.payFail(30001, "purchases is null");
                }
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Here the pay listener gets no call of its own; any outcome comes from handlePurchase
            // on the queried items.
            queryPurchases();
        } else {
            LoadingDialog.stop();
            if (mPayListener != null) {
                mPayListener.payFail(code, message);
            }
        }
    }


    //处理订单
    //判断商品状态，是不是完成支付流程
    //已确认的订单直接消耗，未确认的订单先向SDK服务器验单
    void handlePurchase(Purchase purchase) {
        FileUtils.saveLogToDevice(mActivity,"|  handlePurchase__" + purchase.getPurchaseState() + "_" +purchase.isAcknowledged() +"_"+purchase.getOrderId());
        // Only PURCHASED items are acted on. PENDING and UNSPECIFIED items are just logged and are
        // handled when a later update or queryPurchases returns them as purchased.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            LogUtil.debugLog(TAG, "handlePurchase_PURCHASED：" + purchase.getOrderId());
            // A purchase with no order id goes to onlyConfirmPurchase, which only logs it.
            if (purchase.getOrderId() == null || TextUtils.isEmpty(purchase.getOrderId())) {
                onlyConfirmPurchase(purchase);
            } else if (purchase.isAcknowledged()) {
                // An already acknowledged purchase is consumed without another server check.
                confirmPurchase(PRODUCT_INAPP, purchase);
            } else {
                // Wrapped in a one-element list because verifyPayOrder pairs response entry i with
                // list item i.
                List<Purchase> list = new ArrayList<>();
                list.add(purchase);
                verifyPayOrder(list, mPayListener);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            LogUtil.debugLog(TAG, "handlePurchase_UNSPECIFIED_STATE");
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            LogUtil.debugLog(TAG, "handlePurchase_PENDING");
        }
    }


    //验证订单
    private void verifyPayOrder(final List<Purchase> list, final PayListener payListener) {
        // The loading dialog is started on every call, including each timer retry, and is stopped
        // when the server answers or when the retry dialog is about to show.
        LoadingDialog.start(mActivity);
        FileUtils.saveLogToDevice(mActivity,"|  Send_Verify_Request");
        PayRequestApi.verifyOrdersNew(list, new IRequestListener<JSONArray>() {
            @Override
            public void success(JSONArray data) {
                LoadingDialog.stop();
                LogUtil.debugLog(TAG, "verify_order_success");
                FileUtils.saveLogToDevice(mActivity,"|  Verify_Order_Success");
                String status; // 是否成功
                String unit = ""; // 商品id
                String price = ""; // 商品价格
                String order = ""; // 订单号
                try {
                    // Entry i of the response is paired with purchase i of the list, so the
                    // server's array must follow the list's order. An empty or null array reports
                    // VERIFY_DATA_ERROR.
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            final JSONObject dataObj = data.getJSONObject(i);
                            // getString throws JSONException when a key is missing. That reports
                            // JSON_ERROR and ends the loop, leaving entries already handled as
                            // they are.
                            status = dataObj.getString("status");
                            unit = dataObj.getString("unit");
                            order = dataObj.getString("order");
                            price = dataObj.getString("price");
                            // Status "1" means accepted. The price string is parsed as a float for
                            // the Adjust and Firebase revenue events, then paySuccess gets the
                            // server's order string.
                            if (TextUtils.equals("1", status)) {
                                verifyCount = 0;
                                AdjustMgr.getInstance().recharge(Float.valueOf(price), unit);
                                FirebaseMgr.getInstance().rechargeEvent(Float.valueOf(price), unit);
                                if (mPayListener != null) {
                                    mPayListener.paySuccess(order);

                                }
                                // Consumes the purchase only after the server has accepted it.
                                confirmPurchase(PRODUCT_INAPP, list.get(i));
                            } else {
                                // A rejected purchase is not consumed, so queryPurchases can
                                // return it and verify it again.
                                if (payListener != null) {
                                    payListener.payFail(VERIFY_STATUS_ERROR, "verifyPayOrder is error");
                                }
                            }
                        }
                    } else {
                        if (payListener != null) {
                            payListener.payFail(VERIFY_DATA_ERROR, "verifyPayOrder data empty");
                        }
                    }

                } catch (JSONException e) {
                    LogUtil.debugLog(TAG, "verify_order__:" + e.getMessage());
                    if (payListener != null) {
                        payListener.payFail(JSON_ERROR, e.getMessage());
                    }
                }
            }

            @Override
            public void failed(final int code, final String error) {
                FileUtils.saveLogToDevice(mActivity,"|  Verify_Order_Failed__:" + code  +"__" + error);
                // Code -1 is treated as a network failure. Example: failure 1 gives count 1 and
                // failure 2 gives count 2, and each starts a 3-second retry. Failure 3 gives count
                // 3, which is over 2, so the loading dialog stops and the user is asked.
                if (code == -1) {
                    verifyCount++;
                    LogUtil.debugLog(TAG, "verify_order_failed:" + NETWORK_ERROR
                            + ";;" + "Network unavailable" + ";;;" + verifyCount);
                    // Retrying from the dialog does not reset the count, so another -1 failure
                    // shows the dialog again at once.
                    if (verifyCount > 2) {
                        LoadingDialog.stop();
                        retryVerify(code, error, payListener, new Runnable() {
                            @Override
                            public void run() {
                                verifyPayOrder(list, payListener);
                            }
                        });
                        return;
                    }
                    // A timer is built for each failure, so each 3-second retry re-verifies the
                    // list and listener of the call that failed.
                    // 3000 ms with unused 1000 ms ticks; only onFinish, which re-sends the
                    // verification, matters.
                    verifyCountTimer = new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            verifyPayOrder(list, payListener);
                        }
                    };
                    verifyCountTimer.start();

                } else {
                    // Any other failure code skips the automatic retries and goes straight to the
                    // retry dialog.
                    LoadingDialog.stop();
                    LogUtil.debugLog(TAG, "verify_order_failed:" + code + ";;" + error);
                    retryVerify(code, error, payListener, new Runnable() {
                        @Override
                        public void run() {
                            verifyPayOrder(list, payListener);
                        }
                    });
                }
            }
        });
    }


    //确认订单
    private void confirmPurchase(int orderType, final Purchase purchase) {
        // Only PRODUCT_INAPP has a branch, and it consumes the purchase token; any other order
        // type does nothing.
        FileUtils.saveLogToDevice(mActivity,"|  Start_ConfirmPurchase__:" + orderType +"__" + purchase);
        LogUtil.debugLog(TAG, "confirmPurchase:" + orderType + ";;;;" + purchase.getOriginalJson());
        if (orderType == PRODUCT_INAPP) {
            //消耗品

            if (mBillingClient.isReady()) {

                //设置进度条

                if(mActivity!=null){
                    // The loading dialog is started and stopped on the UI thread, since the
                    // consume callback may arrive on another thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.start(mActivity);
                        }
                    });
                }

                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        FileUtils.saveLogToDevice(mActivity,"|  ConfirmPurchase_Result:" + billingResult.getResponseCode() + "_" +
                                billingResult.getDebugMessage());


                        if(mActivity!=null){
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.stop();;
                                }
                            });
                        }

                        // The consume result is only logged. A failed consume leaves the purchase
                        // owned, so queryPurchases returns it and it passes through handlePurchase
                        // again.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LogUtil.debugLog(TAG, "ConsumeParams_confirm_Success");
                        } else {
                            LogUtil.debugLog(TAG, "ConsumeParams_confirm_Failed:" + billingResult.getResponseCode() + "__" +
                                    billingResult.getDebugMessage());
                        }
                        FileUtils.saveLogToDevice(mActivity,"-----------------End Pay-----------------");
                    }
                });


            }else{

                // When the client is not ready, only a toast is shown; the purchase is neither
                // consumed nor retried here.
                FileUtils.saveLogToDevice(mActivity,"|  Billiclient:confirmPurchase is not ready");
                if(mActivity!=null){
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CHToast.show(mActivity, ViewUtil.getString(mActivity, "string_connect_google_4"));
                        }
                    });
                }

            }
        }
    }

    //仅确认订单
    private void onlyConfirmPurchase(Purchase purchase) {
        // Only logs the purchase; it is neither verified nor consumed.
        LogUtil.debugLog(TAG, "only_confirmPurchase:" + purchase.getOriginalJson());
    }

    public void queryPurchases() {
        FileUtils.saveLogToDevice(mActivity,"-----------------Start_Query_Order-----------------" +(mBillingClient!=null));
        //支付队列上未消耗的商品
        if (mBillingClient.isReady()){
            // Asks the client for INAPP purchases it still reports as owned and feeds each one to
            // handlePurchase, so verification and consuming can resume for them.
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (list != null) {
                                FileUtils.saveLogToDevice(mActivity,"|  Query_List:" + list.size());
                                LogUtil.debugLog(TAG, "查询购买_List:" + list.size());
                            }
                            FileUtils.saveLogToDevice(mActivity,"|  Query_List_Code:" + billingResult.getResponseCode());
                            // A non-OK code or an empty list is only logged, and no listener is
                            // called.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    FileUtils.saveLogToDevice(mActivity,"|  Query_Order_Info:" + list.get(i).getOriginalJson());
                                    LogUtil.debugLog(TAG, "queryPurchases Info:" + list.get(i).getOriginalJson());
                                    handlePurchase(list.get(i));
                                }
                            }
                        }
                    });
        }else {
            //没有连接
            FileUtils.saveLogToDevice(mActivity,"queryPurchases: BillingClient is not ready");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CHToast.show(mActivity, ViewUtil.getString(mActivity, "string_connect_google_4"));
                }
            });
        }

    }

    private void retryVerify(final int code, final String error, final PayListener payListener, final Runnable retryAction) {
        FileUtils.saveLogToDevice(mActivity,"| Show retryVerify:" + code  +"__" + error);
        // The back action is overridden to do nothing, so the dialog closes only through its two
        // buttons.
        final CHAlertDialog dialog = new CHAlertDialog(mActivity) {
            @Override
            public void handleBackAction() {

            }
        };
        dialog.show();
        dialog.setTitle(ViewUtil.getString(mActivity, "ch_gp_verify_dialog_title"));
        dialog.setContent(ViewUtil.getString(mActivity, "ch_gp_verify_dialog_content") + "(" + error + ")");
        // OK dismisses the dialog and runs retryAction, which verifies the same list again with
        // the same listener.
        dialog.setOkButton(ViewUtil.getString(mActivity, "ch_gp_verify_dialog_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (retryAction != null) {
                    FileUtils.saveLogToDevice(mActivity,"| Show retryVerify:  retry");
                    retryAction.run();
                }
            }
        });
        // Cancel dismisses the dialog and reports the failure's original code and error to
        // payListener. The purchase stays unconsumed.
        dialog.setCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (payListener != null) {

                    FileUtils.saveLogToDevice(mActivity,"| Show retryVerify:  cancel");
                    payListener.payFail(code, error);
                }
            }
        });
    }


}
