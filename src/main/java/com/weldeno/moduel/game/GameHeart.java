/*
 * Runs a repeating game heartbeat with AlarmManager: each alarm broadcasts a private action to a
 * dynamically registered receiver, which sends the heartbeat request and arms the next alarm. The
 * first five heartbeats come one minute apart starting immediately; after that they come every
 * five minutes and each also asks for a token refresh.
 */
package com.weldeno.moduel.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.utils.LogUtil;

public class GameHeart {

    private static final String TAG = GameHeart.class.getSimpleName();
    private static final String GAME_HEART_ACTION = "ch_seas_game_heart";
    private static final int INTERVAL_FIRST = 0;
    private static final int INTERVAL_SECOND = 1;
    private static final int INTERVAL_THIRD = 5;
    private static final int REQUEST_CODE = 22;

    public static void registerAndSend(Context context) {
        // Dropping the old receiver first means a repeated call restarts the schedule from a fresh
        // listener with count 0 instead of registering a second one.
        unregister(context);
        if (context == null) {
            return;
        }
        context.registerReceiver(AlarmListener.getInstance(true), new IntentFilter(GAME_HEART_ACTION));
        sendGameHeart(context, INTERVAL_FIRST);
    }

    public static void unregister(Context context) {
        AlarmListener alarmListener = AlarmListener.getInstance(false);
        if (alarmListener != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver isn't
                // registered with this context; that is only logged and the singleton is still
                // cleared.
                context.unregisterReceiver(alarmListener);
            } catch (IllegalArgumentException e) {
                LogUtil.errorLog(TAG, "unregisterReceiver_err_" + e.getMessage());
            }
            AlarmListener.destroy();
        }
    }

    private static void sendGameHeart(Context context, int min) {
        if (context == null) {
            return;
        }
        AlarmManager mAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(GAME_HEART_ACTION);
        PendingIntent pi;
        // The action and request code never change, so each call yields an equal PendingIntent and
        // AlarmManager replaces any pending heartbeat alarm rather than adding another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pi = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Minutes become milliseconds; INTERVAL_THIRD gives now + 5 * 60 * 1000 = 300000 ms.
        mAlarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + min * 60 * 1000L, pi);
    }

    static class AlarmListener extends BroadcastReceiver {

        private int count;
        private static AlarmListener listener;

        public synchronized static AlarmListener getInstance(boolean create) {
            if (listener == null && create) {
                listener = new AlarmListener();
            }
            return listener;
        }

        public synchronized static void destroy() {
            if (listener != null) {
                listener = null;
            }
        }

        private AlarmListener() {
            count = 0;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            LogUtil.debugLog(TAG, "onReceive_" + count);
            // Receipts with count 0 to 3 send a plain heartbeat, re-arm one minute out and raise
            // count; from the fifth receipt count stays at 4, so every later heartbeat requests a
            // refresh and re-arms five minutes out.
            if (count == 4) {
                doAction(true);
                sendGameHeart(context, INTERVAL_THIRD);
            } else {
                doAction(false);
                sendGameHeart(context, INTERVAL_SECOND);
                count++;
            }
        }

        /**
         * 执行刷新机制
         * @param refresh 是否刷新token
         */
        private void doAction(boolean refresh) {
            GameRequestApi.send(refresh);
        }
    }
}
