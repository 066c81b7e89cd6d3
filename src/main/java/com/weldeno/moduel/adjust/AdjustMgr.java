/*
 * Reports attribution and in-game events to Adjust. init must run first with the Application: it
 * starts Adjust with the token from the manifest meta-data, forwards activity resume and pause to
 * Adjust, and asks Firebase for a push token to pass on. The event methods each send one fixed
 * event, while recharge converts the amount, sends every tier event up to the one reached, then a
 * revenue event. onNewToken forwards later Firebase tokens only once init has stored the
 * application on this same object.
 */
package com.weldeno.moduel.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.weldeno.service.MuuFirebaseMessagingService;
import com.weldeno.utils.LogUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class AdjustMgr extends MuuFirebaseMessagingService {

    /**
     * Passed to AdjustConfig as the environment, so every tracked event is sent as production
     * traffic.
     */
    private static final String ENVIRONMENT = "production";
    private static final String ADJUST_LOGIN = "bmy8dj";
    private static final String ADJUST_RECHARGE = "y8r4hs";
    private static final String ADJUST_RECHARGE_99_99 = "yw3cfe";
    private static final String ADJUST_RECHARGE_49_99 = "5w8s7w";
    private static final String ADJUST_CREATEROLE = "omt1bl";
    private static final String ADJUST_TUTORIALCOMPLETE = "vuyfqg";
    private static final String ADJUST_REGISTER = "vnzhmn";

    private static final String ADJUST_RECHARGE_4_99 = "ai5uoo";//充值4.99美元
    private static final String ADJUST_RECHARGE_0_99 = "oux5ai";//充值0.99美元
    private static final String ADJUST_RECHARGE_9_99 = "uwbd0s";//充值9.99美元

    private static final String ADJUST_FACEBOOK_REGISTER = "xzjhtp";//FB账号注册

    private static final String ADJUST_RECHARGE_29_99 = "e4qoge";//充值29.99美元
    /**
     * Set only by init; while it is null, onNewToken logs the token but does not pass it to
     * Adjust.
     */
    private Application mApplication;

    /**
     * Adjust relies on onResume and onPause calls to measure sessions, so only those two callbacks
     * do anything; the rest are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Private, so the only instance comes from getInstance.
     */
    private AdjustMgr() {
    }

    public void init(final Application application) {
        mApplication = application;
        // getKey can return null when the package info or meta-data cannot be read.
        AdjustConfig config = new AdjustConfig(application, getKey(application), ENVIRONMENT);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setSendInBackground(true);
        Adjust.onCreate(config);
        // Only activities resumed after this registration reach Adjust.onResume; one already in
        // the foreground when init runs gets no resume call from here.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        // The token arrives asynchronously; on failure the listener only logs and Adjust gets no
        // push token from this call.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            LogUtil.debugLog("__getInstanceId failed__:" + task.getException());
                            return;
                        }
                        String token = task.getResult();
                        Adjust.setPushToken(token, application);
                        LogUtil.debugLog("__setPushToken__:" + token);
                    }
                });
    }

    @Override
    public void onNewToken(String refreshedToken) {
        LogUtil.debugLog("__FireBase_NewToken__:" + refreshedToken);
        if (mApplication != null) {
            Adjust.setPushToken(refreshedToken, mApplication);
        }
    }


    private static String getKey(Context context) {
        ApplicationInfo ai;
        try {
            // If the package cannot be found, no key is returned and Adjust is configured with
            // null.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (ai != null && ai.metaData != null) {
            // String.valueOf turns a non-string value into its text, and when meta-data exists but
            // lacks "Adjust_Token" it yields the string "null".
            return String.valueOf(ai.metaData.get("Adjust_Token"));
        }
        return null;
    }

    public void loginEvent() {
        // Like the other single-event methods below, this sends a fixed event with no parameters
        // or revenue attached.
        AdjustEvent adjustEvent = new AdjustEvent(ADJUST_LOGIN);
        Adjust.trackEvent(adjustEvent);
    }

    public void registerEvent() {
        AdjustEvent adjustEvent = new AdjustEvent(ADJUST_REGISTER);
        Adjust.trackEvent(adjustEvent);
    }

    public void fbRegisterEvent() {
        AdjustEvent adjustEvent = new AdjustEvent(ADJUST_FACEBOOK_REGISTER);
        Adjust.trackEvent(adjustEvent);
    }

    public void createRole() {
        AdjustEvent adjustEvent = new AdjustEvent(ADJUST_CREATEROLE);
        Adjust.trackEvent(adjustEvent);
    }

    public void tutorialComplete() {
        LogUtil.debugLog("tutorialComplete");
        AdjustEvent adjustEvent = new AdjustEvent(ADJUST_TUTORIALCOMPLETE);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 按越南盾金额换算成美元，依次上报所达到的各档充值事件，再上报带收入的充值事件
     */
    public void recharge(final float money, final String currencyCode) {
        // Float division by the existing rate, e.g. money 232400 gives 10.0, which falls in the
        // 9.99 to 29.99 band and sends the 0.99, 4.99 and 9.99 tier events.
        float translateMoney = money/23240;
        // Below 0.99 no tier event is sent, but the revenue event after the chain still is.
        if (translateMoney < 0.99) {

        } else if (translateMoney >= 0.99 && translateMoney < 4.99) {
            AdjustEvent adjustEvent = new AdjustEvent(ADJUST_RECHARGE_0_99);
            Adjust.trackEvent(adjustEvent);
        } else if (translateMoney >= 4.99 && translateMoney < 9.99) {
            AdjustEvent adjustEvent = new AdjustEvent(ADJUST_RECHARGE_0_99);
            Adjust.trackEvent(adjustEvent);
            AdjustEvent adjustEvent1 = new AdjustEvent(ADJUST_RECHARGE_4_99);
            Adjust.trackEvent(adjustEvent1);
        } else if (translateMoney >= 9.99 && translateMoney < 29.99) {
            AdjustEvent adjustEvent = new AdjustEvent(ADJUST_RECHARGE_0_99);
            Adjust.trackEvent(adjustEvent);
            AdjustEvent adjustEvent1 = new AdjustEvent(ADJUST_RECHARGE_4_99);
            Adjust.trackEvent(adjustEvent1);
            AdjustEvent adjustEvent2 = new AdjustEvent(ADJUST_RECHARGE_9_99);
            Adjust.trackEvent(adjustEvent2);
        } else if (translateMoney >= 29.99 && translateMoney < 49.99) {
            AdjustEvent adjustEvent = new AdjustEvent(ADJUST_RECHARGE_0_99);
            Adjust.trackEvent(adjustEvent);
            AdjustEvent adjustEvent1 = new AdjustEvent(ADJUST_RECHARGE_4_99);
            Adjust.trackEvent(adjustEvent1);
            AdjustEvent adjustEvent2 = new AdjustEvent(ADJUST_RECHARGE_9_99);
            Adjust.trackEvent(adjustEvent2);
            AdjustEvent adjustEvent3 = new AdjustEvent(ADJUST_RECHARGE_29_99);
            Adjust.trackEvent(adjustEvent3);
        } else if (translateMoney >= 49.99 && translateMoney < 99.99) {
            AdjustEvent adjustEvent = new AdjustEvent(ADJUST_RECHARGE_0_99);
            Adjust.trackEvent(adjustEvent);
            AdjustEvent adjustEvent1 = new AdjustEvent(ADJUST_RECHARGE_4_99);
            Adjust.trackEvent(adjustEvent1);
            AdjustEvent adjustEvent2 = new AdjustEvent(ADJUST_RECHARGE_9_99);
            Adjust.trackEvent(adjustEvent2);
            AdjustEvent adjustEvent3 = new AdjustEvent(ADJUST_RECHARGE_29_99);
            Adjust.trackEvent(adjustEvent3);
            AdjustEvent adjustEvent4 = new AdjustEvent(ADJUST_RECHARGE_49_99);
            Adjust.trackEvent(adjustEvent4);
        } else if (translateMoney >= 99.99) {
            AdjustEvent adjustEvent = new AdjustEvent(ADJUST_RECHARGE_0_99);
            Adjust.trackEvent(adjustEvent);
            AdjustEvent adjustEvent1 = new AdjustEvent(ADJUST_RECHARGE_4_99);
            Adjust.trackEvent(adjustEvent1);
            AdjustEvent adjustEvent2 = new AdjustEvent(ADJUST_RECHARGE_9_99);
            Adjust.trackEvent(adjustEvent2);
            AdjustEvent adjustEvent3 = new AdjustEvent(ADJUST_RECHARGE_29_99);
            Adjust.trackEvent(adjustEvent3);
            AdjustEvent adjustEvent4 = new AdjustEvent(ADJUST_RECHARGE_49_99);
            Adjust.trackEvent(adjustEvent4);
            AdjustEvent adjustEvent5 = new AdjustEvent(ADJUST_RECHARGE_99_99);
            Adjust.trackEvent(adjustEvent5);
        }
        // Sent for every call whatever the band, carrying the original unconverted money and the
        // given currency code, e.g. 232400 rather than 10.0.
        AdjustEvent adjustEvent = new AdjustEvent(ADJUST_RECHARGE);
        adjustEvent.setRevenue(money, currencyCode);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * volatile so the double-checked creation in getInstance publishes a fully constructed
     * manager.
     */
    private volatile static AdjustMgr instance;

    public static AdjustMgr getInstance() {
        // The check is repeated under the lock so that two threads racing past the first null
        // check create only one instance.
        if (instance == null) {
            synchronized (AdjustMgr.class) {
                if (instance == null) {
                    instance = new AdjustMgr();
                }
            }
        }
        return instance;
    }

}
