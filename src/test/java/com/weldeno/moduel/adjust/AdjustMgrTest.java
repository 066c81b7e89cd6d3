/*
 * Checks that AdjustMgr.recharge logs one Adjust event for each price tier the amount reaches, in
 * ascending order, and then one revenue event that carries the original amount and currency.
 */
package com.weldeno.moduel.adjust;

import com.weldeno.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class AdjustMgrTest extends SdkTestCase {

    @Test
    public void rechargeReportsEveryTierReachedThenRevenue() {
        String[] tiers = {"oux5ai", "ai5uoo", "uwbd0s", "e4qoge", "5w8s7w", "yw3cfe"};
        // Just below 0.99 USD at 23240 VND, then just above 0.99, 4.99, 9.99, 29.99, 49.99 and 99.99.
        float[] vnd = {23007, 23008, 115968, 232168, 696968, 1161768, 2323768};
        for (int i = 0; i < vnd.length; i++) {
            // Only log lines added by this call are compared, because ShadowLog keeps every
            // earlier line for the whole test.
            int from = ShadowLog.getLogsForTag("Adjust").size();
            AdjustMgr.getInstance().recharge(vnd[i], "VND");
            String events = ShadowLog.getLogsForTag("Adjust").stream().skip(from)
                    .map(l -> l.msg.replace("trackEvent ", "")).collect(Collectors.joining(","));
            String want = String.join(",", Arrays.copyOf(tiers, i));
            // For i = 2, 115968 VND expects "oux5ai,ai5uoo,y8r4hs revenue 115968.0 VND". The
            // double cast makes the amount print as 115968.0.
            assertEquals((i > 0 ? want + "," : "") + "y8r4hs revenue " + (double) vnd[i] + " VND", events);
        }
    }
}
