/*
 * Checks that FirebaseMgr.rechargeEvent converts amounts in several currencies to US dollars, logs
 * one analytics event for each dollar tier reached in ascending order, and then logs one amount
 * event.
 */
package com.weldeno.moduel.firebase;

import com.weldeno.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class FirebaseMgrTest extends SdkTestCase {

    @Test
    public void rechargeEventConvertsToUsdAndLogsEveryTierReached() {
        FirebaseMgr.getInstance().init(activity);
        String[] tiers = {"充值_0_99", "充值_4_99", "充值_9_99", "充值_29_99", "充值_49_99", "充值_99_99"};
        String[] units = {"USD", "USD", "CNY", "VND", "VND", "THB", "USD", "USD"};
        float[] money = {0.98f, 0.99f, 70.8f, 690000, 1150000, 3249, 4.99f, 9.99f};
        // reached[i] is the number of tiers that money[i] meets: 0.98 USD meets none and 0.99 USD
        // meets the first. The last two entries are lower than earlier ones, which shows that each
        // call is judged on its own amount, not on a running total.
        int[] reached = {0, 1, 3, 4, 5, 6, 2, 3};
        for (int i = 0; i < money.length; i++) {
            int from = ShadowLog.getLogsForTag("FirebaseAnalytics").size();
            FirebaseMgr.getInstance().rechargeEvent(money[i], units[i]);
            String events = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().skip(from)
                    .map(l -> l.msg.split(" ")[1]).collect(Collectors.joining(","));
            String want = String.join(",", Arrays.copyOf(tiers, reached[i]));
            // The amount and unit form the assertion message, so a failure names the case.
            assertEquals(money[i] + " " + units[i], (reached[i] > 0 ? want + "," : "") + "充值金额", events);
        }
    }
}
