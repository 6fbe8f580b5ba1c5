/*
 * Drives the first-launch guide. The launcher starts GuideActivity, whose four pages show an
 * indicator until the last page, where the start button replaces it. Pressing start finishes the
 * guide and clears the show-guide flag, so the next launch starts nothing. A second test opens the
 * launcher with a logout message and expects a dialog.
 */
package com.obtavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.obtavex.c.activity.ProOfficeLoginMain;
import com.privenex.office.link.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void firstLaunchShowsGuideUntilStartIsPressed() {
        ProOfficeLoginMain launcher = Robolectric.setupActivity(ProOfficeLoginMain.class);
        // Robolectric starts each test with fresh preferences, so the guide flag is still set on
        // this first launch.
        Intent guideIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        // The guide is built from the very intent the launcher sent.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.vpg_guide_app);
        View indicator = guide.findViewById(R.id.lnl_indicator);
        View start = guide.findViewById(R.id.btn_get_started);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(View.GONE, start.getVisibility());

        // Index 3 is the last of the four pages.
        pager.setCurrentItem(3);
        assertEquals(View.GONE, indicator.getVisibility());
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(guide.isFinishing());
        // The flag stays cleared, so the launcher below starts no guide.
        assertFalse(Tools.getShowGuide(guide));

        ProOfficeLoginMain again = Robolectric.setupActivity(ProOfficeLoginMain.class);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void launcherShowsTheLogoutMessage() {
        // showpopupid carries the message text, and with logoutByError the launcher shows it in a
        // dialog.
        Intent intent = new Intent().putExtra("showpopupid", "signed out").putExtra("logoutByError", true);
        Robolectric.buildActivity(ProOfficeLoginMain.class, intent).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
