/*
 * Sends Firebase Analytics events for login, registration, role creation, tutorial completion and
 * recharges, each with a timestamp or an amount in its parameter bundle. One process-wide instance
 * is reached through getInstance, and init must receive a context before the first event; each
 * event method re-runs init with that stored context while the analytics handle is still null.
 * Both register methods also send the shared total-registration event. Recharges are converted to
 * a US-dollar figure and logged as cumulative price-tier events plus one raw amount event.
 */
package com.weldeno.moduel.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.weldeno.local.SdkSession;
import com.weldeno.utils.LogUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FirebaseMgr {

    /**
     * volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile FirebaseMgr instance;
    private Context mContext;
    private FirebaseAnalytics analytics;
    private FirebaseMgr() {}
    /**
     * Parameter keys used only by the raw amount event at the end of rechargeEvent.
     */
    private static String RECHARGE_AMOUNT = "recharge_amount";
    private static String MONEY_UNIT = "money_unit";
    private static String LOGIN_TYPE = "login_type";

    public static FirebaseMgr getInstance() {
        if (instance == null) {
            synchronized (FirebaseMgr.class) {
                if (instance == null)
                    instance = new FirebaseMgr();
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.mContext = context;
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void loginEvent() {
        if (analytics == null) {
            init(mContext);
        }
        // The user id is set before the event is logged, so this login and later events are tied
        // to the current session user.
        analytics.setUserId(SdkSession.getInstance().getCurrentUserId());
        Bundle bundle = new Bundle();
        bundle.putString("login_time", getCurrentTime());
        analytics.logEvent("登录", bundle);

        LogUtil.debugLog("__Firebase__Login__");
    }

    public void registerEvent() {
        if (analytics == null) {
            init(mContext);
        }
        Bundle bundle = new Bundle();
        bundle.putString("register_time", getCurrentTime());
        analytics.logEvent("注册", bundle);
        // Each registration is logged twice, once under its own name and once under the shared
        // total, so the total counts both register methods.
        allRegisterEvent();

        LogUtil.debugLog("__Firebase__Register__");
    }
    public void fbRegisterEvent(){
        if (analytics == null) {
            init(mContext);
        }
        Bundle bundle = new Bundle();
        bundle.putString("fbRegister_time", getCurrentTime());
        analytics.logEvent("FB注册", bundle);
        allRegisterEvent();
        LogUtil.debugLog("__Firebase__FB__Register__");
    }

    public void createRoleEvent() {
        if (analytics == null) {
            init(mContext);
        }
        Bundle bundle = new Bundle();
        bundle.putString("createRole_time", getCurrentTime());
        analytics.logEvent("创建角色", bundle);

        LogUtil.debugLog("__Firebase__createRole__");
    }

    public void tutorialCompleteEvent() {
        if (analytics == null) {
            init(mContext);
        }
        Bundle bundle = new Bundle();
        bundle.putString("tutorialComplete_time", getCurrentTime());
        analytics.logEvent("完成新手任务", bundle);

        LogUtil.debugLog("__Firebase__tutorialComplete__");
    }

    private void allRegisterEvent() {
        if (analytics == null) {
            init(mContext);
        }
        Bundle bundle = new Bundle();
        bundle.putString("allRegister_time", getCurrentTime());
        analytics.logEvent("总注册", bundle);

        LogUtil.debugLog("__Firebase__allRegister__");
    }

    public void rechargeEvent(float money, String unit) {
        LogUtil.debugLog("__Firebase__recharge:" + money+";;;"+unit);
        // Any unit other than USD, CNY or THB is divided by 23000; for example 100 CNY becomes 100
        // / 7.08 ≈ 14.12.
        float usdRate = 23000;
        if (TextUtils.equals(unit, "USD"))
            usdRate = 1;
        else if (TextUtils.equals(unit, "CNY"))
            usdRate = 7.08f;
        else if (TextUtils.equals(unit, "THB"))
            usdRate = 32.49f;
        float usdMoney = money / usdRate;

        LogUtil.debugLog("__Firebase__usdMoney:" + usdMoney);

        // Tiers are cumulative: a purchase logs the event of its own tier and of every lower one.
        // With 14.12 the value lies in [9.99, 29.99), so the 0_99, 4_99 and 9_99 events are sent;
        // anything under 0.99, including zero or negative amounts, sends no tier event.
        if(usdMoney<0.99f){}else if(usdMoney>=0.99f&&usdMoney<4.99f){
            if (analytics == null) {
                init(mContext);
            }
            Bundle bundle = new Bundle();
            // One empty bundle is shared by all tier events in a branch; they carry only their
            // names.
            analytics.logEvent("充值_0_99", bundle);
        }else if(usdMoney>=4.99f&&usdMoney<9.99f){
            if (analytics == null) {
                init(mContext);
            }
            Bundle bundle = new Bundle();
            analytics.logEvent("充值_0_99", bundle);
            analytics.logEvent("充值_4_99", bundle);
        }else if(usdMoney>=9.99f&&usdMoney<29.99f){
            if (analytics == null) {
                init(mContext);
            }
            Bundle bundle = new Bundle();
            analytics.logEvent("充值_0_99", bundle);
            analytics.logEvent("充值_4_99", bundle);
            analytics.logEvent("充值_9_99", bundle);
        }else if(usdMoney>=29.99f&&usdMoney<49.99f){
            if (analytics == null) {
                init(mContext);
            }
            Bundle bundle = new Bundle();
            analytics.logEvent("充值_0_99", bundle);
            analytics.logEvent("充值_4_99", bundle);
            analytics.logEvent("充值_9_99", bundle);
            analytics.logEvent("充值_29_99", bundle);
        }else if(usdMoney>=49.99f&&usdMoney<99.99f){
            if (analytics == null) {
                init(mContext);
            }
            Bundle bundle = new Bundle();
            analytics.logEvent("充值_0_99", bundle);
            analytics.logEvent("充值_4_99", bundle);
            analytics.logEvent("充值_9_99", bundle);
            analytics.logEvent("充值_29_99", bundle);
            analytics.logEvent("充值_49_99", bundle);
        }else if(usdMoney>=99.99f){
            if (analytics == null) {
                init(mContext);
            }
            Bundle bundle = new Bundle();
            analytics.logEvent("充值_0_99", bundle);
            analytics.logEvent("充值_4_99", bundle);
            analytics.logEvent("充值_9_99", bundle);
            analytics.logEvent("充值_29_99", bundle);
            analytics.logEvent("充值_49_99", bundle);
            analytics.logEvent("充值_99_99", bundle);
        }

        // The raw amount event is logged on every call whatever tier matched, with the original
        // amount and unit rather than the converted figure.
        if (analytics == null) {
            init(mContext);
        }
        Bundle bundle = new Bundle();
        bundle.putFloat(RECHARGE_AMOUNT, money);
        bundle.putString(MONEY_UNIT, unit);
        analytics.logEvent("充值金额", bundle);

        LogUtil.debugLog("__FIREBASE__RECHARGE_SUCCESS");

    }

    private String getCurrentTime() {
        // A new formatter is built per call and uses the device's default time zone, giving
        // year-month-day and 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }
}
