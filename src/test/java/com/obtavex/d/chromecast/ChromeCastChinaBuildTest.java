/*
 * Starts the app as a CHINA build and checks that every PoChromeCastReflectionAPI call does
 * nothing. No channel callback fires, no route view is attached, no activity starts and the
 * published device receives nothing.
 */
package com.obtavex.d.chromecast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.google.android.gms.cast.CastDevice;
import com.obtavex.g.FmFileItem;
import com.privenex.DefaultServiceConstants;
import com.privenex.ServiceConstants;
import com.privenex.office.link.LinkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A build for the China service: its own sandbox, so that the bridge is first loaded with that type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChromeCastChinaBuildTest.ChinaBuild.class, instrumentedPackages = "com.obtavex.d.chromecast.china")
public class ChromeCastChinaBuildTest {

    public static class ChinaBuild extends LinkApplication {
        @Override
        public void onCreate() {
            // The type is set before super.onCreate, so anything set up while the application
            // starts already sees CHINA.
            ServiceConstants.type = DefaultServiceConstants.Type.CHINA;
            super.onCreate();
        }
    }

    @Test
    public void bridgeIsOffAndEveryCallDoesNothing() {
        // A device is published so that the silence asserted below comes from the bridge being
        // off, not from having no device to reach.
        CastDevice tv = CastDevice.publish("Kitchen TV");
        Activity screen = Robolectric.setupActivity(Activity.class);
        ChromeCastTest.RecordingChannel channel = new ChromeCastTest.RecordingChannel();
        // The cast library is reported as not imported, and the calls that follow are expected to
        // do nothing.
        assertFalse(PoChromeCastReflectionAPI.isImportChromeCastLibrary());
        PoChromeCastReflectionAPI.registChromeCastChannel(screen, channel);
        PoChromeCastReflectionAPI.initMediaRouterObject(screen);
        Menu menu = new PopupMenu(screen, new View(screen)).getMenu();
        menu.add(0, 7, 0, "cast");
        PoChromeCastReflectionAPI.registMediaRouteButton(menu, 7);
        FmFileItem item = new FmFileItem();
        item.setName("plan.docx", "docx");
        assertFalse(PoChromeCastReflectionAPI.askExecuteChromeCast(item));
        PoChromeCastReflectionAPI.launchChromeCast(item);
        assertFalse(PoChromeCastReflectionAPI.isShowMediaRouteButton());
        assertNull(PoChromeCastReflectionAPI.getWillLaunchCastItem());
        assertTrue(channel.heard.isEmpty());
        // The menu item keeps no action view, which shows registMediaRouteButton attached no route
        // button.
        assertNull(menu.findItem(7).getActionView());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(tv.received.isEmpty());
        // There is no @After here, so the device is unpublished at the end of the test itself.
        CastDevice.unpublish(tv);
    }
}
