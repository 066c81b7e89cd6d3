/*
 * Holds the network helpers used at start-up. initLocation runs an asynchronous IP-based location
 * lookup whose city and coordinates are cached in DataStorage, and getLocation and getCity read
 * that cache. The class also makes two blocking POSTs through HttpClient: the SDK init call, whose
 * reply becomes an UpdateEntry, and a device activation report. Both blocking calls read the app
 * context from SdkSession, and InitMgr and LocalDataLoader invoke them from their background
 * steps.
 */
package com.weldeno.moduel.init;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.local.DataStorage;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.update.UpdateEntry;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.JsonUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class InitRequestApi {

    /**
     * A cached non-zero location less than 2 hours old (1*60*60*1000*2 = 7,200,000 ms) skips the
     * request. Otherwise a lookup is sent and its city and first rectangle corner are cached.
     */
    public static void initLocation(final Context context) {
        String[] location = getLocation(context);
        // getLocation returns {"0","0"} when nothing is cached, so the zero check means "no
        // location yet", and that case always fetches.
        if(location != null && location.length > 1 && !"0".equals(location[0])) {
            long lastTime = DataStorage.getLocationLastTime(context);
            long currentTime = System.currentTimeMillis();
            if(currentTime - lastTime < 1 * 60 * 60 * 1000 * 2) {
                return;
            }
        }
        // The request is asynchronous with a 6000 ms timeout. This method returns before anything
        // is saved, and results arrive only in the callback.
        HttpUtils mHttpUtils = new HttpUtils(6 * 1000);
        mHttpUtils.send(HttpRequest.HttpMethod.GET, AMAP_LOCATION_URL + AMAP_KEY,
                new RequestCallBack<String>() {
                    public void onFailure(HttpException exception, String info) {
                        LogUtil.errorLog("LocationLogic onFailure:" + info);
                    }

                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            if(responseInfo == null) {
                                return;
                            }
                            String jsonMsg = responseInfo.result;
                            if(!TextUtils.isEmpty(jsonMsg)) {
                                JSONObject jsonObject = new JSONObject(jsonMsg);
                                // rectangle is split on ";" and the first corner, "lng,lat", is
                                // stored as is. For example, "116.1,39.7;116.7,40.2" saves
                                // "116.1,39.7".
                                String rectangle = jsonObject.optString("rectangle", "");
                                String city = jsonObject.optString("city", "");
                                // City and rectangle are saved independently, so a reply with a
                                // city but no rectangle still updates the city.
                                if(!TextUtils.isEmpty(city)) {
                                    DataStorage.saveCity(context, city);
                                }
                                if(!TextUtils.isEmpty(rectangle)) {
                                    String[] arrRectangle = rectangle.split(";");
                                    if(arrRectangle != null && arrRectangle.length > 0) {
                                        String[] arr = arrRectangle[0].split(",");
                                        if(arr != null && arr.length > 1) {
                                            LogUtil.debugLog("LocationLogic longitude:" + arr[0] + ",latitude:" + arr[1]);
                                            DataStorage.saveLocation(context, arrRectangle[0]);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors are only logged, and a city saved before the failure
                            // stays saved.
                            LogUtil.errorLog("LocationLogic error:" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Splits the stored "lng,lat" string and keeps the first two parts. An empty or single-part
     * value yields {"0","0"}, so the result is never null.
     */
    public static String[] getLocation(Context context){
        String location = DataStorage.getLocation(context);
        if(!TextUtils.isEmpty(location)) {
            String[] arr = location.split(",");
            if(arr != null && arr.length > 1) {
                return new String[]{arr[0], arr[1]};
            }
        }
        return new String[]{"0", "0"};
    }

    public static String getCity(Context context) {
        return DataStorage.getCity(context);
    }


    /**
     * Blocking POST to sdk/init with a 6000 ms timeout, sending network type and operator. It
     * returns null on failure. On success it always returns an entry, whose fields stay unset when
     * data is null; InitMgr treats that as no update.
     */
    public static UpdateEntry initSdk() {
        Context context = SdkSession.getInstance().getAppContext();
        Params params = new Params();
        params.setTimeOut(6 * 1000);
        params.setPassportUrl("sdk/init");
        params.setSourceInfo(true, true);
        params.setKV("nw", NetworkUtils.getNetworkType(context));
        params.setKV("no", DeviceUtil.getOperators(context));
        params.setKV("ra", "0");
        RequestSyncResult<JSONObject> json = HttpClient.postSyncJson(params);
        if (json.isSuccess()) {
            JSONObject data = json.data;
            UpdateEntry updateEntry = new UpdateEntry();
            if (data != null) {
                updateEntry.updateUrl = JsonUtil.getGameUpdateUrl(data);
                updateEntry.updateContent = JsonUtil.getGameUpdateContent(data);
                updateEntry.versionCode = JsonUtil.getServerVersionCode(data);
            }
            return updateEntry;
        }
        return null;
    }

    /**
     * Blocking report of a device number to stat/deviceActive, with location, city id, model and
     * SDK level. Network type and operator are added only when the session has an app context. It
     * returns only whether the request succeeded.
     */
    public static boolean active(String deviceNo) {
        Params params = new Params();
        params.setPassportUrl("stat/deviceActive");
        params.setLongLatitude(); //经纬度
        params.setLocalId(); //城市id
        params.setSourceInfo(true, false);
        params.setKV("dn", deviceNo); //设备号
        params.setKV("mt", Build.MODEL); //手机型号
        params.setKV("sysv", Build.VERSION.SDK_INT); //sdk版本
        Context context = SdkSession.getInstance().getAppContext();
        if (context != null) {
            params.setKV("nw", NetworkUtils.getNetworkType(context)); //网络类型
            params.setKV("no", DeviceUtil.getOperators(context)); //运营商
        }
        params.setKV("afid", "");
        RequestSyncResult<JSONObject> jsonResult = HttpClient.postSyncJson(params);
        return jsonResult.isSuccess();
    }


    /**
     * Appended directly after the URL's key= parameter to form the lookup request.
     */
    private static final String AMAP_KEY = "YOUR_AMAP_KEY";
    private static final String AMAP_LOCATION_URL = "http://restapi.amap.com/v3/ip?key=";
}
