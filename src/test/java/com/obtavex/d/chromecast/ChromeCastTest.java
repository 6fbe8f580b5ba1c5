/*
 * Drives PoChromeCastReflectionAPI against a published fake CastDevice. A screen registers a
 * RecordingChannel and installs a route button in a menu, then clicking the button connects.
 * Launching a document sends it to the device, starts ChromeCastActivity for result and starts the
 * notification service. @Before publishes the device and opens a plain activity, and @After undoes
 * the connection, the device and the channel so that the shared manager starts clean in the next
 * test.
 */
package com.obtavex.d.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.cast.CastDevice;
import com.obtavex.e.chromecast.PoChromeCastManager;
import com.obtavex.e.chromecast.notification.DocCastNotificationService;
import com.obtavex.g.FmFileItem;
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
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ChromeCastTest {

    /** A screen's channel that writes down what it hears. */
    static class RecordingChannel implements PoChromeCastChannel {
        /**
         * Only availability and connection events are recorded, as plain strings, so tests can
         * compare their order. The file-item and click callbacks record nothing.
         */
        final List<String> heard = new ArrayList<>();

        public void onCastAvailabilityChanged(boolean available) { heard.add("available " + available); }
        public void onCastDeviceConnected() { heard.add("connected"); }
        public void onCastDeviceDisConnected(String virtualID, String deviceId) { heard.add("disconnected"); }
        public void excuteFileItem(Object showMessageDialog, FmFileItem fileItem) { }
        public void onClickChromCast() { }
    }

    private CastDevice tv;
    private Activity screen;
    private final RecordingChannel channel = new RecordingChannel();

    @Before
    public void deviceOnTheNetwork() {
        tv = CastDevice.publish("Living Room TV");
        screen = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void deviceLeaves() {
        // The manager is a shared instance, so it is disconnected here or the next test would
        // start already connected.
        PoChromeCastManager.getInstance().disconnect();
        CastDevice.unpublish(tv);
        PoChromeCastReflectionAPI.unregistChromeCastChannel(channel);
    }

    private static FmFileItem file(String name, String ext) {
        FmFileItem item = new FmFileItem();
        // The id is set by hand, and setName gets the full name and the extension separately.
        item.m_strFileId = "id-" + name;
        item.setName(name + "." + ext, ext);
        return item;
    }

    /**
     * The launcher object, channel and media router are set up in this order before the route
     * button is registered on item 7. Clicking the item's action view then makes the connection.
     */
    private void connectThroughTheMenu() {
        PoChromeCastReflectionAPI.initChromeCastLauncherObject(screen);
        PoChromeCastReflectionAPI.registChromeCastChannel(screen, channel);
        PoChromeCastReflectionAPI.initMediaRouterObject(screen);
        Menu menu = new PopupMenu(screen, new View(screen)).getMenu();
        MenuItem item = menu.add(0, 7, 0, "cast");
        PoChromeCastReflectionAPI.registMediaRouteButton(menu, 7);
        assertTrue(item.isVisible());
        item.getActionView().performClick();
    }

    @Test
    public void screenConnectsAndLaunchesADocument() {
        connectThroughTheMenu();
        // Registration reports availability first, and the menu click then adds "connected".
        assertEquals("[available true, connected]", channel.heard.toString());
        FmFileItem budget = file("budget", "xlsx");
        assertTrue(PoChromeCastReflectionAPI.askExecuteChromeCast(budget));
        // An xlsx file is accepted for casting and an mp3 is refused.
        assertFalse(PoChromeCastReflectionAPI.askExecuteChromeCast(file("song", "mp3")));
        PoChromeCastReflectionAPI.setWillLaunchCastItem(budget);
        assertEquals(budget, PoChromeCastReflectionAPI.getWillLaunchCastItem());

        PoChromeCastReflectionAPI.launchChromeCast(budget);
        assertEquals("budget.xlsx", tv.shownDocument);
        // Launching also starts the controller activity for result, which is found through the
        // shadow's next started activity.
        Intent controller = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.obtavex.e.chromecast.uicontroller.ChromeCastActivity", controller.getComponent().getClassName());

        PoChromeCastManager.getInstance().disconnect();
        // After the disconnect the channel's third entry is "disconnected", and
        // reconnectSessionIfPossible then adds a fourth "connected".
        assertEquals("disconnected", channel.heard.get(2));
        PoChromeCastReflectionAPI.reconnectSessionIfPossible(screen);
        assertEquals("connected", channel.heard.get(3));
    }

    @Test
    public void notificationFollowsTheCastAndItsButtonsReachTheDevice() throws Exception {
        connectThroughTheMenu();
        PoChromeCastReflectionAPI.launchChromeCast(file("budget", "xlsx"));
        // The launch started the notification service. Its first start intent creates the service,
        // and the next started intent is delivered as a second start command with startId 2.
        Intent visibility = shadowOf(screen).getNextStartedService();
        ServiceController<DocCastNotificationService> service = Robolectric.buildService(DocCastNotificationService.class, visibility).create();
        service.startCommand(0, 1);
        service.withIntent(shadowOf(screen).getNextStartedService()).startCommand(0, 2);
        TestHost.waitFor(() -> true);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        // The notification's RemoteViews are inflated into real views so their texts can be read
        // and their buttons clicked.
        View content = shown.contentView.apply(screen, new FrameLayout(screen));
        assertEquals("budget.xlsx", ((TextView) content.findViewById(R.id.titleView)).getText().toString());
        assertEquals(screen.getString(R.string.string_connecting_to_device, "Living Room TV"),
                ((TextView) content.findViewById(R.id.subTitleView)).getText().toString());

        content.findViewById(R.id.moveupView).performClick();
        content.findViewById(R.id.moverightView).performClick();
        // received already holds the load from the launch, so three entries means both button
        // messages have arrived. Up sends scroll 0,-40 and right sends scroll 40,0.
        TestHost.waitFor(() -> tv.received.size() >= 3);
        assertEquals("[load:budget.xlsx, scroll:0,-40, scroll:40,0]", tv.received.toString());

        // A "close" message ends the foreground state, and the receiver ending the application
        // stops the service.
        PoChromeCastManager.getInstance().sendMessage("close");
        TestHost.waitFor(() -> shadowOf(service.get()).isForegroundStopped());
        tv.endApplication();
        TestHost.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // The remove button must also leave the service stopped and the manager disconnected, with
        // no notification under the checked id.
        content.findViewById(R.id.removeView).performClick();
        TestHost.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertFalse(PoChromeCastManager.getInstance().isConnected());
        assertNull(shadowOf(screen.getSystemService(android.app.NotificationManager.class)).getNotification(0x1000));
    }
}
