/*
 * Remembers, per ad type, when each vendor last returned no fill, and reports whether that
 * happened within the last ten seconds. Records live in the ad_no_fill_data_pref preferences as a
 * string set keyed by the ad type's name, each entry being the vendor name, a colon and a
 * millisecond timestamp; setNoFillDataValue writes them and PoAdMediation reads them through
 * hasNoFillDataPreTime.
 */
package com.obtavex.a.mediation;

import android.content.Context;
import android.content.SharedPreferences;

import com.privenex.CommonContext;
import com.obtavex.a.PoAdLogUtils;
import com.obtavex.a.info.POAdvertisementDefine;

import java.util.HashSet;
import java.util.Set;

public class PoAdNoFillDataChecker {

    public static final String TAG = PoAdNoFillDataChecker.class.getSimpleName();

    private SharedPreferences mPref;

    private static final String VALUE_TOKEN = ":";

    public PoAdNoFillDataChecker() {
        mPref = CommonContext.getApplicationContext().getSharedPreferences("ad_no_fill_data_pref", Context.MODE_PRIVATE);
    }

    public void setNoFillDataValue(POAdvertisementDefine.AdType adType, POAdvertisementDefine.AdVendor adVendor) {
        Set<String> valueList = mPref.getStringSet(adType.toString(), null);
        if (valueList == null) {
            valueList = new HashSet<>();
        }
        for (String value : valueList) {
            // Drops the vendor's earlier entry so one timestamp per vendor is kept; the loop
            // breaks right after removing because continuing a for-each over the modified HashSet
            // would throw ConcurrentModificationException.
            if (value.split(VALUE_TOKEN)[0].equals(adVendor.toString())) {
                valueList.remove(value);
                break;
            }
        }
        SharedPreferences.Editor editor = mPref.edit();
        editor.remove(adType.toString());
        editor.commit();

        valueList.add(adVendor + VALUE_TOKEN + System.currentTimeMillis());
        editor = mPref.edit();
        editor.putStringSet(adType.toString(), valueList);
        editor.commit();
    }

    boolean hasNoFillDataPreTime(POAdvertisementDefine.AdType adType, POAdvertisementDefine.AdVendor adVendor) {
        Set<String> valueList = mPref.getStringSet(adType.toString(), null);
        if (valueList == null) {
            return false;
        }
        for (String value : valueList) {
            String[] values = value.split(VALUE_TOKEN);
            if (values[0].equals(adVendor.toString())) {
                // Example: an entry stamped at 1,000,000 ms stays active until 1,010,000 ms, so a
                // check at 1,005,000 returns true and one at 1,012,000 returns false.
                long remainNoFillDataTime = Long.valueOf(values[1]) + 10 * 1000L;
                boolean isNoFillDataPreTime = remainNoFillDataTime > System.currentTimeMillis();
                if (isNoFillDataPreTime) {
                    PoAdLogUtils.LOGD(TAG, "hasNoFillDataPreTime adType : " + adType +" AdVendor : " + adVendor);
                }
                return isNoFillDataPreTime;
            }
        }

        return false;
    }

}
