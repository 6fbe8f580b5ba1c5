/*
 * Checks the stored ad-free end time against the clock.
 */
package com.obtavex.c.data;

import android.content.Context;

/**
 * The ad-free time that rewarded ads grant: its end, in "rewarded_ad_pref" under "remove_ad_end_time".
 */
public class RewardedAdData {

    /** True while more than marginMillis of the ad-free time remain. */
    public static boolean remainRemoveAdTime(Context context, int marginMillis) {
        long endTime = context.getSharedPreferences("rewarded_ad_pref", Context.MODE_PRIVATE).getLong("remove_ad_end_time", 0);
        // Example: end 10,000 ms from now with margin 3,000 gives 7,000 > 3,000, true; with no
        // stored end the time reads as 0, far in the past, so false.
        return endTime - System.currentTimeMillis() > marginMillis;
    }
}
