/*
 * Tests the cast controller activities while the shared manager is already connected to a
 * published fake device. cast builds the start intent, with PoChromeCastData under "castdata".
 * buttons collects every Button in a view tree so tests can pick keys by position. Each test
 * checks which keys are shown or enabled, what the device receives, and how the controller
 * finishes or disconnects.
 */
package com.obtavex.e.chromecast.uicontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.cast.CastDevice;
import com.obtavex.e.chromecast.PoChromeCastData;
import com.obtavex.e.chromecast.PoChromeCastManager;
import com.obtavex.e.chromecast.poMediaRouteButton;
import com.privenex.office.link.R;
import com.privenex.office.link.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChromeCastControllerTest {

    private CastDevice tv;

    @Before
    public void connected() {
        tv = CastDevice.publish("Office TV");
        PoChromeCastManager.getInstance().connect(tv);
    }

    @After
    public void leave() {
        PoChromeCastManager.getInstance().disconnect();
        CastDevice.unpublish(tv);
    }

    private static Intent cast(String fileName, int doctype) {
        PoChromeCastData data = new PoChromeCastData();
        data.fileId = "id-" + fileName;
        data.fileName = fileName;
        data.doctype = doctype;
        return new Intent().putExtra("castdata", data);
    }

    /**
     * The walk is depth-first in child order, so an index stands for a layout position. Any Button
     * subclass is included, such as poMediaRouteButton, which is the last button in the phone's
     * decor view.
     */
    private static List<Button> buttons(View panel) {
        List<Button> buttons = new ArrayList<>();
        if (panel instanceof Button) {
            buttons.add((Button) panel);
        } else if (panel instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) panel).getChildCount(); i++) {
                buttons.addAll(buttons(((ViewGroup) panel).getChildAt(i)));
            }
        }
        return buttons;
    }

    @Test
    public void phoneControllerSendsFunctionsAndBackEndsTheCast() {
        // A doctype-2 xlsx cast shows eight keys, and the seventh (index 6) is "next sheet".
        ChromeCastActivity screen = Robolectric.buildActivity(ChromeCastActivity.class, cast("budget.xlsx", 2)).setup().get();
        List<Button> keys = buttons(screen.findViewById(R.id.chromecast_fragment));
        assertEquals(8, keys.size());
        assertEquals("next sheet", keys.get(6).getText().toString());
        keys.get(6).performClick();
        // Each key sends "function:" followed by its function's byte value.
        assertEquals("function:" + RemoteControllerFunction.RemoteFunctionType.NEXT_SHEET.toByte(), tv.received.get(0));

        // A new intent for a doctype-3 pptx changes the panel, so the keys are collected again.
        // The first key is then disabled and the fourth enabled.
        screen.onNewIntent(cast("plan.pptx", 3));
        keys = buttons(screen.findViewById(R.id.chromecast_fragment));
        assertFalse(keys.get(0).isEnabled());
        assertTrue(keys.get(3).isEnabled());

        // Back disconnects and finishes with RESULT_OK, returning the id and name of the latest
        // cast item, plan.pptx, not the first one.
        screen.onBackPressed();
        TestHost.waitFor(screen::isFinishing);
        assertFalse(PoChromeCastManager.getInstance().isConnected());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("id-plan.pptx", shadowOf(screen).getResultIntent().getStringExtra("fileId"));
        assertEquals("plan.pptx", shadowOf(screen).getResultIntent().getStringExtra("fileName"));
    }

    @Test
    public void routeButtonShowsInThePhoneBarAndTheReceiverEndClosesTheController() {
        ChromeCastActivity screen = Robolectric.buildActivity(ChromeCastActivity.class, cast("budget.xlsx", 2)).setup().get();
        TestHost.waitFor(() -> true);
        List<Button> keys = buttons(screen.getWindow().getDecorView());
        Button route = keys.get(keys.size() - 1);
        assertTrue(route instanceof poMediaRouteButton && route.isShown());
        // The receiver ending the application finishes the controller and disconnects. A later
        // click on the route button that was kept connects again.
        tv.endApplication();
        TestHost.waitFor(screen::isFinishing);
        assertFalse(PoChromeCastManager.getInstance().isConnected());
        route.performClick();
        assertTrue(PoChromeCastManager.getInstance().isConnected());
    }

    @Test
    public void tabletControllerIsADialogThatFinishesOnDismiss() {
        ChromeCastDialogActivity screen = Robolectric.buildActivity(ChromeCastDialogActivity.class, cast("plan.pptx", 3)).setup()
                .recreate().get();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        List<Button> keys = buttons(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int enabled = 0;
        for (Button key : keys) {
            enabled += key.isEnabled() ? 1 : 0;
        }
        // For a pptx cast, exactly two buttons in the dialog are enabled.
        assertEquals(2, enabled);
        // Dismissing the dialog must finish the activity behind it.
        ShadowDialog.getLatestDialog().dismiss();
        TestHost.waitFor(screen::isFinishing);
    }
}
