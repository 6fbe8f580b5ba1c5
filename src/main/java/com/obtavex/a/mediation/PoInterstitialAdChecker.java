/*
 * Limits how often interstitial ads are requested and shown, and decides when a loaded ad is too
 * old to show. A daily counter and the time of the first counted show live in the
 * ad_interstitial_pref preferences, so the cap outlasts this object. onShowInterstitialAd
 * increments the counter, and isAvailableAdRequest resets it once the window has passed and
 * compares it with the group's count. isAvailableShowAd makes the same comparison without
 * resetting. The load time used for cache expiry belongs to each instance and is refreshed by
 * onLoadedInterstitialAd.
 */
package com.obtavex.a.mediation;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privenex.common.polink.PoAdvertisementGroupInfo;
import com.privenex.util.PoLinkServiceUtil;
import com.obtavex.a.PoAdLogUtils;
import com.obtavex.a.info.POAdvertisementDefine;
import com.obtavex.c.data.RewardedAdData;

public class PoInterstitialAdChecker {

    public static final String TAG = PoInterstitialAdChecker.class.getSimpleName();

    private static final long INTERSTITIAL_AD_INTERVAL_SHOW_TIME = 60000L; // 1분

    private static long sLastInterstitialShowTime = 0;

    @NonNull
    private Context mContext;

    @NonNull
    private SharedPreferences mPref;

    private long mLastInterstitialLoadedTime;

    @Nullable
    private PoAdvertisementGroupInfo mAdGroupInfo;

    /**
     * Until an ad is loaded, cache expiry is measured from construction.
     */
    public PoInterstitialAdChecker(@NonNull Context context, @Nullable PoAdvertisementGroupInfo adGroupInfo) {
        mLastInterstitialLoadedTime = System.currentTimeMillis();
        mContext = context;
        mPref = context.getSharedPreferences("ad_interstitial_pref", Context.MODE_PRIVATE);
        mAdGroupInfo = adGroupInfo;
    }

    public boolean isAvailableAdRequest() {
        long curTime = System.currentTimeMillis();
        long firstShowTime = mPref.getLong("ad_daily_interstitial_show_time", 0);
        long dailyShowLimitTime;
        if (PoLinkServiceUtil.isProductionServer()) {
            dailyShowLimitTime = 24 * 60 * 60 * 1000L; /*24시간*/
        } else {
            dailyShowLimitTime = 10 * 60 * 1000L;/*10분*/
        }
        // Before any show is counted the stored time is 0, so the elapsed time always exceeds the
        // window and the reset runs on every call; the window therefore starts at the first show.
        // Example in production: first show at T, reset on the first call after T plus 24 hours.
        if (curTime - firstShowTime > dailyShowLimitTime) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putInt("ad_daily_interstitial_show_count", 0);
            editor.putLong("ad_daily_interstitial_show_time", 0);
            editor.commit();

            PoAdLogUtils.LOGD(TAG, "interstitial firstShowTime reset");
        }

        int showCount = mPref.getInt("ad_daily_interstitial_show_count", 0);
        PoAdLogUtils.LOGD(TAG, "interstitial showCount : " + showCount);
        // Without group info no request is allowed; with a count of 3, stored counts 0 to 2 allow
        // one.
        if (mAdGroupInfo != null && showCount < mAdGroupInfo.count) {
            return true;
        }
        return false;
    }

    public boolean isAvailableShowAd() {
        if (mAdGroupInfo != null) {
            int showCount = mPref.getInt("ad_daily_interstitial_show_count", 0);
            if (showCount < mAdGroupInfo.count) {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean isRemainAdFreeTime() {
        return RewardedAdData.remainRemoveAdTime(mContext, 100);
    }

    public void onShowInterstitialAd() {
        long firstShowTime = mPref.getLong("ad_daily_interstitial_show_time", 0);
        int showCount = mPref.getInt("ad_daily_interstitial_show_count", 0);
        SharedPreferences.Editor editor = mPref.edit();
        // Only the first show of a window stamps the start time that isAvailableAdRequest measures
        // from.
        if (firstShowTime == 0) {
            editor.putLong("ad_daily_interstitial_show_time", System.currentTimeMillis());
        }
        showCount++;
        editor.putInt("ad_daily_interstitial_show_count", showCount);
        // apply writes to disk in the background, but the in-memory values change at once, so the
        // next check in this process sees the new count.
        editor.apply();
    }

    public void onLoadedInterstitialAd() {
        mLastInterstitialLoadedTime = System.currentTimeMillis();
    }

    public boolean isExpiredAdCacheTime(POAdvertisementDefine.AdVendor adVendor) {
        if (adVendor == POAdvertisementDefine.AdVendor.FAN
                || adVendor == POAdvertisementDefine.AdVendor.FAN_SECOND) {
            // FAN vendors, and any vendor not named below, expire 30 minutes after the last load
            // or construction; SMAATO expires after 15 minutes on the production server and after
            // 30 seconds otherwise.
            if ((System.currentTimeMillis() - mLastInterstitialLoadedTime) > 30 * 60 * 1000) {
                return true;
            }
            return false;
        }
        if (adVendor == POAdvertisementDefine.AdVendor.SMAATO) {
            if (PoLinkServiceUtil.isProductionServer()) {
                if ((System.currentTimeMillis() - mLastInterstitialLoadedTime) > 15 * 60 * 1000) {
                    return true;
                }
                return false;
            } else {
                if ((System.currentTimeMillis() - mLastInterstitialLoadedTime) > 30 * 1000) {
                    return true;
                }
                return false;
            }
        }

        if ((System.currentTimeMillis() - mLastInterstitialLoadedTime) > 30 * 60 * 1000) {
            return true;
        }
        return false;
    }

    public void onCloseInterstitialAd() {
        sLastInterstitialShowTime = System.currentTimeMillis();
    }

}
