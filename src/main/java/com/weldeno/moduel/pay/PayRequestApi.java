/*
 * Holds the two server calls around a Google Play purchase. getOrder creates a server order from
 * the SkuDetails and game order fields and returns the order number and money as a two-element
 * list. verifyOrdersNew sends completed Purchase records as a JSON array and hands back the
 * server's JSONArray. Both calls build Params from session identity and pass failures to the
 * listener, which may be null.
 */
package com.weldeno.moduel.pay;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.local.SdkSession;
import com.weldeno.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PayRequestApi {

    /**
     * skuDetails must not be null, because its sku, price and currency are read directly.
     */
    public static void getOrder(int type, String gameOrderNo, int gameNumber, String gamePayExtra, String gameMoneyName, SkuDetails skuDetails, IRequestListener<List<String>> listener) {
        Params params = new Params();
        params.setPayUrl("pay/orderInfo");
        params.setTokenID();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setGameInfo();
        params.setDeviceNo();
        // username
        params.setKV("un", SdkSession.getInstance().getUserName());
        //game_orderno
        params.setKV("co", gameOrderNo);
        params.setKV("pt", 1);
        // 商品编号
        params.setKV("pi", skuDetails.getSku());
        //exts透传参数
        params.setKV("ge", gamePayExtra);
        params.setKV("gm", gameNumber);
        params.setKV("gp", gameMoneyName);
        // 原始价格 获取的以微为单位
        long paValue = skuDetails.getOriginalPriceAmountMicros();
        LogUtil.debugLog("getOrder_Pa_Value:" + paValue + "__" + (paValue / 1000000f));
        // The price comes in millionths of the currency unit, so 1990000 micros is sent as 1.99.
        params.setKV("pa", (float) (paValue / 1000000d));
        params.setKV("u", skuDetails.getPriceCurrencyCode());

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> result) {
                if (result != null) {
                    String sdkOrder = result.get("sdk_orderno");
                    String money = result.get("money");
                    // A null result or an empty sdk_orderno counts as failure and falls through to
                    // the error below.
                    if (!TextUtils.isEmpty(sdkOrder)) {
                        if (listener != null) {
                            // Index 0 holds the order number and index 1 holds the money, which
                            // defaults to "1" when the response leaves it empty.
                            List<String> order = new ArrayList<>();
                            order.add(sdkOrder);
                            order.add(TextUtils.isEmpty(money) ? "1" : money);
                            listener.success(order);
                        }
                        return;
                    }
                }

                // Routed through this listener's own failed method with code 0, so the caller sees
                // a single failure path.
                failed(0, "Unknown response error(1005)");
            }

            @Override
            public void failed(int errorCode, String message) {
                if (listener != null) {
                    listener.failed(errorCode, message);
                }
            }
        });
    }

    /**
     * purchases must not be null, because listConvertString calls size on it.
     */
    public static void verifyOrdersNew(List<Purchase> purchases, final IRequestListener<JSONArray> listener) {
        Params params = new Params();
        params.setPayUrl("pay/verifyOrderNew");
        params.setTokenID();
        params.setPlatformId();
        params.setDeviceNo();
        params.setServerId();
        params.setSourceInfo(true, false);
        // username
        params.setKV("un", SdkSession.getInstance().getUserName());
        // orders
        params.setKV("oi", listConvertString(purchases));
        HttpClient.postGetJsonArray(params, new IRequestListener<JSONArray>() {
            @Override
            public void success(JSONArray result) {
                if (listener != null) {
                    listener.success(result);
                }
            }

            @Override
            public void failed(int errorCode, String message) {
                if (listener != null) {
                    listener.failed(errorCode, message);
                }
            }
        });
    }


    /**
     * 将购买记录列表转为JSON数组字符串
     */
    private static String listConvertString(List<Purchase> list) {
        // Two purchases produce [{"sign":"s1","data":{...}},{"sign":"s2","data":{...}}], and an
        // empty list gives "[]". The original JSON is inserted unquoted because it is already
        // object text.
        StringBuilder stringBuilder = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            Purchase obj = list.get(i);
            // A comma goes before every item except the first.
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append("{");
            stringBuilder.append("\"sign\":\"" + obj.getSignature() + "\"");
            stringBuilder.append(",");
            stringBuilder.append("\"data\":" + obj.getOriginalJson());
            stringBuilder.append("}");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }


}
