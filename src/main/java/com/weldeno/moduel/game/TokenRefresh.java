/*
 * Throttles access-token refreshes. Each entry point first needs a network connection, then checks
 * lastRefreshTime under the TokenRefresh.class lock, refusing a refresh that comes within 10
 * seconds of the last accepted one. Only then does it pass the work to GameRequestApi:
 * tokenRefreshSync returns that result directly, and refresh hands it to a listener.
 */
package com.weldeno.moduel.game;

import android.content.Context;

import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NetworkUtils;

public class TokenRefresh {

    private static final String TAG = TokenRefresh.class.getSimpleName();

    /**
     * Time in milliseconds of the last accepted refresh, shared by both methods. Starting at 0
     * lets the first call through.
     */
    private  static  long  lastRefreshTime= 0;

    public static  boolean  tokenRefreshSync(){
        SdkSession sdkSession = SdkSession.getInstance();
        boolean isNetConnected = NetworkUtils.isNetworkConnected(sdkSession.getAppContext());
        if (!isNetConnected) {
            LogUtil.errorLog(TAG, "refresh token: no network");
            return false;
        }

        LogUtil.errorLog(TAG, "refresh token");
        synchronized (TokenRefresh.class) {
            // Each branch reads the clock again. If the clock moved backwards, it resets and
            // proceeds. Over 10000 ms, it records the time and proceeds. Under 10000 ms, it
            // refuses. A gap of exactly 10000 ms matches no branch, so the call proceeds without
            // updating the stamp. Example: last 50000, now 55000 gives 5000, so it is refused.
            if(System.currentTimeMillis()-lastRefreshTime<0){
                lastRefreshTime =System.currentTimeMillis();
            }else if(System.currentTimeMillis()-lastRefreshTime>10000){
                lastRefreshTime =System.currentTimeMillis();
            }else if(System.currentTimeMillis()-lastRefreshTime<10000){
                LogUtil.errorLog(TAG, "refresh token 10s interval");
                return false;
            }
        }

        return GameRequestApi.tokenRefreshSync();
    }


    /**
     * Static synchronized takes the same TokenRefresh.class lock as the block in tokenRefreshSync,
     * so both methods share one throttle. Here the lock is also held across the network check and
     * the call to GameRequestApi.tokenRefresh.
     */
    public static synchronized void refresh(IRequestListener<String> requestListener) {
        Context appContext = SdkSession.getInstance().getAppContext();
        boolean isNetConnected = NetworkUtils.isNetworkConnected(appContext);
        if (!isNetConnected) {
            LogUtil.errorLog(TAG, "refresh token: no network");
            if (requestListener != null) {
                // Both refusals, no network and throttled, report code 0 with a null message, so
                // the listener cannot tell them apart.
                requestListener.failed(0, null);
            }
            return;
        }

        LogUtil.errorLog(TAG, "refresh token");
        if(System.currentTimeMillis()-lastRefreshTime<0){
            lastRefreshTime =System.currentTimeMillis();
        }else if(System.currentTimeMillis()-lastRefreshTime>10000){
            lastRefreshTime =System.currentTimeMillis();
        }else if(System.currentTimeMillis()-lastRefreshTime<10000){
            LogUtil.errorLog(TAG, "refresh token 10s interval");
            if (requestListener != null) {
                requestListener.failed(0, null);
            }
            return;
        }

        GameRequestApi.tokenRefresh(requestListener);
    }

}
