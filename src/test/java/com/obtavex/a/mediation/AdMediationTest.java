/*
 * Tests the ad mediation classes against Robolectric's clock. It covers PoAdMediation walking
 * vendors in priority order and skipping recent no-fills, PoAdNoFillDataChecker's per-type and
 * per-vendor memory, and PoInterstitialAdChecker's show count, ad-free time and cache expiry. Each
 * test moves time with ShadowSystemClock.advanceBy and reads the answers on either side of a
 * limit. Two tests turn the production setting off to reach the shorter limits.
 */
package com.obtavex.a.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.obtavex.a.adinterface.POAdNetworkStandIn;
import com.obtavex.a.adinterface.base.POAdvertisementInterface;
import com.obtavex.a.info.POAdvertisementDefine.AdErrorResult;
import com.obtavex.a.info.POAdvertisementDefine.AdType;
import com.obtavex.a.info.POAdvertisementDefine.AdVendor;
import com.privenex.common.polink.PoAdvertisementGroupInfo;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The ad code reads System.currentTimeMillis(): instrumented here, it follows Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.obtavex.a.mediation", "com.obtavex.c.data"})
public class AdMediationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startClockNow() {
        // Sets Robolectric's clock to the present wall time before each test, so stored times and
        // later advances start from now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void clearServerSetting() {
        // System properties are shared by the whole JVM, so a test that set the production setting
        // to false must not leave the shorter limits to the next test.
        System.clearProperty("polink.production.server");
    }

    // Vendor codes go in priority order; count is how many interstitials the checker allows per
    // window, two for group(2, 1) below.
    private static PoAdvertisementGroupInfo group(int count, Integer... vendorCodes) {
        PoAdvertisementGroupInfo info = new PoAdvertisementGroupInfo();
        info.vendorPriorityList.addAll(Arrays.asList(vendorCodes));
        info.count = count;
        return info;
    }

    private static AdVendor vendor(POAdvertisementInterface adInterface) {
        // Every interface the mediation builds here is a POAdNetworkStandIn, whose adVendor field
        // names its vendor.
        return ((POAdNetworkStandIn) adInterface).adVendor;
    }

    @Test
    public void mediationWalksVendorsInPriorityOrder() {
        PoAdMediation mediation = new PoAdMediation(context, new PoAdNoFillDataChecker());
        // The asserts below show that codes 3, 1 and 2 give SMAATO, FAN and FAN_SECOND, in that
        // order.
        mediation.initAdMediationPriority(group(3, 3, 1, 2));
        mediation.createADInterface();

        // Passing null asks for the first vendor; passing the current interface asks for the one
        // after it.
        POAdvertisementInterface first = mediation.mediationAdNetwork(null, AdType.INTERSTITIAL);
        POAdvertisementInterface second = mediation.mediationAdNetwork(first, AdType.INTERSTITIAL);
        POAdvertisementInterface third = mediation.mediationAdNetwork(second, AdType.INTERSTITIAL);
        assertEquals(AdVendor.SMAATO, vendor(first));
        assertEquals(AdVendor.FAN, vendor(second));
        assertEquals(AdVendor.FAN_SECOND, vendor(third));
        // There is no next vendor after the last one.
        assertNull(mediation.mediationAdNetwork(third, AdType.INTERSTITIAL));

        assertEquals(second, mediation.getPrevPriorityInterface(third));
        assertNull(mediation.getPrevPriorityInterface(first));
        assertNull(mediation.getPrevPriorityInterface(null));
        // A FAN interface that the mediation did not build is unknown to it, so lookups go by the
        // instance and not by its vendor.
        POAdvertisementInterface stranger = new POAdNetworkStandIn(context, AdVendor.FAN);
        assertNull(mediation.mediationAdNetwork(stranger, AdType.INTERSTITIAL));
        assertNull(mediation.getPrevPriorityInterface(stranger));
    }

    @Test
    public void mediationPassesOverVendorsWithARecentNoFillOfThatType() {
        PoAdNoFillDataChecker checker = new PoAdNoFillDataChecker();
        // The test and the mediation share the same checker, so no-fills marked here steer the
        // walk.
        PoAdMediation mediation = new PoAdMediation(context, checker);
        mediation.initAdMediationPriority(group(3, 3, 1, 2));
        mediation.createADInterface();
        checker.setNoFillDataValue(AdType.INTERSTITIAL, AdVendor.SMAATO);
        checker.setNoFillDataValue(AdType.INTERSTITIAL, AdVendor.FAN_SECOND);

        POAdvertisementInterface first = mediation.mediationAdNetwork(null, AdType.INTERSTITIAL);
        // SMAATO, first in priority, is passed over because of its interstitial no-fill.
        assertEquals(AdVendor.FAN, vendor(first));
        // FAN_SECOND, the only vendor after FAN, is also marked, so the walk ends.
        assertNull(mediation.mediationAdNetwork(first, AdType.INTERSTITIAL));
        // No-fills are kept per ad type, so banners still start at SMAATO.
        assertEquals(AdVendor.SMAATO, vendor(mediation.mediationAdNetwork(null, AdType.BANNER)));
        // Eleven seconds later the marks have expired and SMAATO leads again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        assertEquals(AdVendor.SMAATO, vendor(mediation.mediationAdNetwork(null, AdType.INTERSTITIAL)));
    }

    @Test
    public void networkErrorMovesOnOnlyWhileConnected() {
        PoAdMediation mediation = new PoAdMediation(context, new PoAdNoFillDataChecker());
        // Every error except NETWORK_ERROR lets mediation move to the next vendor, whatever the
        // network state.
        for (AdErrorResult error : AdErrorResult.values()) {
            if (error != AdErrorResult.NETWORK_ERROR) {
                assertTrue(error.name(), mediation.isAvailableErrorForMediation(error));
            }
        }
        assertTrue(mediation.isAvailableErrorForMediation(AdErrorResult.NETWORK_ERROR));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NETWORK_ERROR stops mediation.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(mediation.isAvailableErrorForMediation(AdErrorResult.NETWORK_ERROR));
    }

    @Test
    public void noFillIsRememberedPerVendorForTenSeconds() {
        PoAdNoFillDataChecker checker = new PoAdNoFillDataChecker();
        // FAN_SECOND is marked at 0 s and FAN at 5 s.
        checker.setNoFillDataValue(AdType.BANNER, AdVendor.FAN_SECOND);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        checker.setNoFillDataValue(AdType.BANNER, AdVendor.FAN);
        assertTrue(checker.hasNoFillDataPreTime(AdType.BANNER, AdVendor.FAN_SECOND));
        assertTrue(checker.hasNoFillDataPreTime(AdType.BANNER, AdVendor.FAN));
        // Marks are kept per type and per vendor.
        assertFalse(checker.hasNoFillDataPreTime(AdType.INTERSTITIAL, AdVendor.FAN));
        assertFalse(checker.hasNoFillDataPreTime(AdType.BANNER, AdVendor.SMAATO));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        // At 11 s the mark from 0 s has expired while the mark from 5 s, now 6 s old, still holds,
        // so the window lies between 6 and 11 seconds.
        assertFalse(checker.hasNoFillDataPreTime(AdType.BANNER, AdVendor.FAN_SECOND));
        assertTrue(checker.hasNoFillDataPreTime(AdType.BANNER, AdVendor.FAN));
        checker.setNoFillDataValue(AdType.BANNER, AdVendor.FAN);
        // The marks persist in ad_no_fill_data_pref as one string set per type. Marking FAN again
        // still leaves 2 entries, and the expired FAN_SECOND mark is still stored.
        assertEquals(2, context.getSharedPreferences("ad_no_fill_data_pref", 0).getStringSet("BANNER", null).size());
    }

    @Test
    public void interstitialsStopAtTheDailyCountUntilTheWindowPasses() {
        // group(2, 1) allows two interstitials.
        PoInterstitialAdChecker checker = new PoInterstitialAdChecker(context, group(2, 1));
        for (int shown = 0; shown < 2; shown++) {
            assertTrue(checker.isAvailableAdRequest());
            assertTrue(checker.isAvailableShowAd());
            checker.onShowInterstitialAd();
        }
        // After two shows, neither a request nor a show is allowed.
        assertFalse(checker.isAvailableAdRequest());
        assertFalse(checker.isAvailableShowAd());
        // Without a group there is no count, and no show is allowed.
        assertFalse(new PoInterstitialAdChecker(context, null).isAvailableShowAd());

        ShadowSystemClock.advanceBy(Duration.ofHours(23));
        // The window runs from the shows: it is still closed at 23 hours and has reopened by 25
        // hours.
        assertFalse(checker.isAvailableAdRequest());
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        assertTrue(checker.isAvailableAdRequest());

        // With production off, the same two shows close the window for between 9 and 11 minutes
        // instead of about a day.
        System.setProperty("polink.production.server", "false");
        checker.onShowInterstitialAd();
        checker.onShowInterstitialAd();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9));
        assertFalse(checker.isAvailableAdRequest());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertTrue(checker.isAvailableAdRequest());
    }

    @Test
    public void rewardedAdFreeTimeRemainsUntilItsEnd() {
        PoInterstitialAdChecker checker = new PoInterstitialAdChecker(context, group(1, 1));
        assertFalse(checker.isRemainAdFreeTime());
        // With no end time stored in rewarded_ad_pref there is no ad-free time; here an end one
        // minute ahead is stored, and it has passed 61 seconds later.
        context.getSharedPreferences("rewarded_ad_pref", 0).edit()
                .putLong("remove_ad_end_time", System.currentTimeMillis() + 60000L).commit();
        assertTrue(checker.isRemainAdFreeTime());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertFalse(checker.isRemainAdFreeTime());
    }

    @Test
    public void cacheExpiresPerVendorFromTheLoad() {
        PoInterstitialAdChecker checker = new PoInterstitialAdChecker(context, group(1, 1));
        // The load happens 20 minutes into the test, so the limits below count from the load and
        // not from the start.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(20));
        checker.onLoadedInterstitialAd();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(14));
        // Fourteen minutes after the load, nothing has expired.
        assertFalse(checker.isExpiredAdCacheTime(AdVendor.FAN));
        assertFalse(checker.isExpiredAdCacheTime(AdVendor.SMAATO));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        // At 16 minutes SMAATO's cache has expired while FAN_SECOND's and the null vendor's have
        // not, so SMAATO's limit lies between 14 and 16 minutes.
        assertTrue(checker.isExpiredAdCacheTime(AdVendor.SMAATO));
        assertFalse(checker.isExpiredAdCacheTime(AdVendor.FAN_SECOND));
        assertFalse(checker.isExpiredAdCacheTime(null));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        // At 31 minutes FAN_SECOND and null have expired too, so their limit lies between 16 and
        // 31 minutes.
        assertTrue(checker.isExpiredAdCacheTime(AdVendor.FAN_SECOND));
        assertTrue(checker.isExpiredAdCacheTime(null));

        // With production off, a fresh load expires for SMAATO after 31 seconds while FAN's cache
        // is still fresh.
        System.setProperty("polink.production.server", "false");
        checker.onLoadedInterstitialAd();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        assertTrue(checker.isExpiredAdCacheTime(AdVendor.SMAATO));
        assertFalse(checker.isExpiredAdCacheTime(AdVendor.FAN));
    }
}
