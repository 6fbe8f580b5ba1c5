/*
 * Runs the device-disconnect screen against a local AccountServer, whose address is passed through
 * the polink.account.server property. The account holds two mobiles and one PC. open() passes the
 * user level, the three limits and the account's devices to the screen in its intent. The tests
 * click rows, which toggle a device's selection, and the disconnect and upgrade buttons. They wait
 * with TestHost.waitFor for the server round trip, then check the screen, the server's devices and
 * requests, and PoLinkUserInfo.
 */
package com.obtavex.c.activity;

import static com.obtavex.c.activity.ActDeviceDisconnectByExpired.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavex.c.device.data.PoDeviceItem;
import com.obtavex.c.setting.newpayment.ActPoNewPaymentProduct;
import com.privenex.billing.BillingService;
import com.privenex.common.polink.PoLinkUserInfo;
import com.privenex.office.link.R;
import com.privenex.office.link.TestHost;
import com.privenex.server.AccountServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActDeviceDisconnectByExpiredTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private AccountServer server;
    private AccountServer.Account account;

    @Before
    public void startServer() throws Exception {
        // The server's URL becomes the value that PoLinkServiceUtil.getAccountServerUrl() returns.
        server = AccountServer.start();
        System.setProperty("polink.account.server", server.url());
        account = server.addAccount("kim@example.com", PoLinkUserInfo.LEVEL_BASIC, 2)
                .addDevice("phone-1", "Kim's phone", PoDeviceItem.DEVICE_TYPE_MOBILE)
                .addDevice("tab-1", "Kim's tablet", PoDeviceItem.DEVICE_TYPE_MOBILE)
                .addDevice("pc-1", "Kim's PC", PoDeviceItem.DEVICE_TYPE_PC);
        // Setting ANDROID_ID to phone-1 makes this device one of the account's devices.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
    }

    @After
    public void stopServer() {
        // Stopping the server and clearing the property keep the next test from reaching this
        // server.
        server.stop();
        System.clearProperty("polink.account.server");
    }

    private ActDeviceDisconnectByExpired open(int level, int limit, int mobileLimit, int pcLimit) {
        ArrayList<PoDeviceItem> devices = new ArrayList<>();
        // Rows follow the map's key order (phone-1, tab-1, pc-1), which is why the tests click row
        // 1 for the tablet and row 2 for the PC.
        for (String id : account.devices.keySet()) {
            // Each map entry holds a name and a device type, read by index and cast.
            devices.add(new PoDeviceItem(id, (String) account.devices.get(id)[0], (Integer) account.devices.get(id)[1]));
        }
        Intent intent = new Intent(app, ActDeviceDisconnectByExpired.class)
                .putExtra(KEY_DISCONNECT_USER_LEVEL, level).putExtra(KEY_DISCONNECT_DEVICE_LIMIT, limit)
                .putExtra(KEY_DISCONNECT_MOBILE_LIMIT, mobileLimit).putExtra(KEY_DISCONNECT_PC_LIMIT, pcLimit)
                .putParcelableArrayListExtra(KEY_DISCONNECT_DEVICELIST, devices);
        return Robolectric.buildActivity(ActDeviceDisconnectByExpired.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void disconnectingSelectedDevicesRemovesThemAndCloses() {
        ActDeviceDisconnectByExpired screen = open(PoLinkUserInfo.LEVEL_BASIC, 2, 2, 2);
        // A basic user with every limit at 2 sees the limit once in the description.
        assertEquals(screen.getString(R.string.device_disconnect_by_expired_Description2, 2), text(screen, R.id.tvDescription2));
        LinearLayout rows = screen.findViewById(R.id.llDeviceList);
        Button disconnect = screen.findViewById(R.id.btnDisconnect);
        // There is one row per device and none is selected yet, so the button reads 0 and is
        // disabled.
        assertEquals(3, rows.getChildCount());
        assertEquals("Disconnect (0)", disconnect.getText().toString());
        assertFalse(disconnect.isEnabled());

        // Back is refused while devices still have to be disconnected, and a toast says so.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.back_disable_disconnect_device), ShadowToast.getTextOfLatestToast());

        // Row 1 is tab-1; selecting it leaves two devices, within the limit of 2.
        rows.getChildAt(1).performClick();
        assertEquals("Disconnect (1)", disconnect.getText().toString());
        assertTrue(disconnect.isEnabled());
        disconnect.performClick();
        // The disconnect goes through the server, so the test waits for the screen to close.
        TestHost.waitFor(screen::isFinishing);
        assertFalse(account.devices.containsKey("tab-1"));
        // The user's stored device count follows the server later, so the test waits for it as
        // well.
        TestHost.waitFor(() -> PoLinkUserInfo.getInstance().getUserData().deviceCount == 2);
    }

    @Test
    public void descriptionsFollowLevelAndLimits() {
        // Premium with a mobile limit of 2 and a PC limit of 1 shows both numbers and no upgrade
        // button.
        ActDeviceDisconnectByExpired premium = open(PoLinkUserInfo.LEVEL_PREMIUM, 2, 2, 1);
        assertEquals(premium.getString(R.string.change_device_limit_desc2, 2, 1), text(premium, R.id.tvDescription2));
        assertEquals(View.GONE, premium.findViewById(R.id.btnUpgrade).getVisibility());
        // LEVEL_ORANGE_FREE with mobile 2 and PC 3 shows the upgrade text with both numbers, and
        // the upgrade button.
        ActDeviceDisconnectByExpired orange = open(PoLinkUserInfo.LEVEL_ORANGE_FREE, 4, 2, 3);
        assertEquals(orange.getString(R.string.change_device_limit_upgrade_desc, 2, 3), text(orange, R.id.tvDescription2));
        assertEquals(View.VISIBLE, orange.findViewById(R.id.btnUpgrade).getVisibility());
        // Premium with every limit at 3 shows the single-number text.
        ActDeviceDisconnectByExpired premiumEqual = open(PoLinkUserInfo.LEVEL_PREMIUM, 3, 3, 3);
        assertEquals(premiumEqual.getString(R.string.login_change_device_limit, 3), text(premiumEqual, R.id.tvDescription2));

    }

    @Test
    @Config(qualifiers = "large")
    public void tabletsShowTheTitleInTheToolbar() {
        // The large qualifier makes DeviceUtil.isTablet() true, so the title goes into the
        // toolbar.
        ActDeviceDisconnectByExpired screen = open(PoLinkUserInfo.LEVEL_BASIC, 2, 2, 2);
        Toolbar toolbar = screen.findViewById(R.id.tbDisconnect);
        assertEquals(screen.getString(R.string.device_disconnect_by_expired_Title), toolbar.getTitle().toString());
    }

    @Test
    public void disconnectingNeedsTheDevicesLeftWithinEachLimit() {
        ActDeviceDisconnectByExpired screen = open(PoLinkUserInfo.LEVEL_PREMIUM, 3, 1, 1);
        LinearLayout rows = screen.findViewById(R.id.llDeviceList);
        View disconnect = screen.findViewById(R.id.btnDisconnect);
        // Selecting the PC leaves the phone and the tablet: two mobiles, over the mobile limit of
        // 1.
        rows.getChildAt(2).performClick();
        assertFalse("two mobiles left, over the mobile limit", disconnect.isEnabled());
        // A second click deselects the PC; selecting the tablet instead leaves one mobile and one
        // PC, within every limit.
        rows.getChildAt(2).performClick();
        rows.getChildAt(1).performClick();
        assertTrue(disconnect.isEnabled());

        ActDeviceDisconnectByExpired strict = open(PoLinkUserInfo.LEVEL_PREMIUM, 1, 1, 1);
        rows = strict.findViewById(R.id.llDeviceList);
        rows.getChildAt(1).performClick();
        assertFalse("two devices left, over the limit of one", strict.findViewById(R.id.btnDisconnect).isEnabled());
        // Selecting the PC as well leaves only the phone, which is within the limit of one.
        rows.getChildAt(2).performClick();
        assertTrue(strict.findViewById(R.id.btnDisconnect).isEnabled());
    }

    @Test
    public void upgradeOpensPaymentForFreeUsersOnly() {
        ActDeviceDisconnectByExpired screen = open(PoLinkUserInfo.LEVEL_BASIC, 2, 2, 2);
        screen.findViewById(R.id.btnUpgrade).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The upgrade click checks the account with the server first, so the payment screen opens
        // only after the reply.
        TestHost.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent paymentIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ActPoNewPaymentProduct.class.getName(), paymentIntent.getComponent().getClassName());

        // The first child of the payment content is clicked; with no purchase granted, the result
        // is canceled.
        ActPoNewPaymentProduct payment = Robolectric.buildActivity(ActPoNewPaymentProduct.class, paymentIntent).setup().get();
        ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        // Handing the cancel back leaves the screen open, because the devices are still over the
        // limit.
        shadow.receiveResult(paymentIntent, Activity.RESULT_CANCELED, null);
        assertFalse("still over the limit", screen.isFinishing());

        // A granted premium purchase makes the same click return RESULT_PURCHASED; the finally
        // block resets the grant so other tests see none.
        BillingService.grantPurchaseForTest(ActPoNewPaymentProduct.PRODUCT_PREMIUM);
        try {
            payment = Robolectric.buildActivity(ActPoNewPaymentProduct.class, paymentIntent).setup().get();
            ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0).performClick();
        } finally {
            BillingService.grantPurchaseForTest(null);
        }
        assertEquals(ActPoNewPaymentProduct.RESULT_PURCHASED, shadowOf(payment).getResultCode());
        shadow.receiveResult(paymentIntent, ActPoNewPaymentProduct.RESULT_PURCHASED, null);
        // A purchase ends the disconnect screen.
        assertTrue(screen.isFinishing());

        // The server now reports premium with a limit of 5 while the intent still says basic. The
        // upgrade click finds the account already upgraded, shows a toast and closes without
        // opening payment.
        account.level = PoLinkUserInfo.LEVEL_PREMIUM;
        account.deviceLimit = 5;
        ActDeviceDisconnectByExpired premium = open(PoLinkUserInfo.LEVEL_BASIC, 2, 2, 2);
        premium.findViewById(R.id.btnUpgrade).performClick();
        TestHost.waitFor(premium::isFinishing);
        assertEquals(premium.getString(R.string.upgrade_account_already), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(premium).getNextStartedActivityForResult());
    }

    @Test
    public void signedOutDeviceEndsOnTheLoginScreen() {
        ActDeviceDisconnectByExpired screen = open(PoLinkUserInfo.LEVEL_BASIC, 2, 2, 2);
        // Changing ANDROID_ID after the screen opened makes the device id an id the account does
        // not list.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "stranger");
        ((LinearLayout) screen.findViewById(R.id.llDeviceList)).getChildAt(1).performClick();
        screen.findViewById(R.id.btnDisconnect).performClick();
        TestHost.waitFor(screen::isFinishing);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProOfficeLoginMain.class.getName(), login.getComponent().getClassName());
        // The login screen starts in a new, cleared task and carries the string_error_117 text as
        // showpopupid.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals(screen.getString(R.string.string_error_117), login.getStringExtra("showpopupid"));
        // The user is signed out locally at level NONE, and the last request the server saw was a
        // logout.
        assertEquals(PoLinkUserInfo.LEVEL_NONE, PoLinkUserInfo.getInstance().getUserData().level);
        assertTrue(server.requests.get(server.requests.size() - 1).startsWith("/account/logout"));
    }

    @Test
    public void noConnectionOrNoServerIsReported() {
        ActDeviceDisconnectByExpired screen = open(PoLinkUserInfo.LEVEL_BASIC, 2, 2, 2);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = manager.getActiveNetworkInfo();
        // With no active network, the upgrade is refused before any request is sent.
        shadowOf(manager).setActiveNetworkInfo(null);
        screen.findViewById(R.id.btnUpgrade).performClick();
        assertEquals(screen.getString(R.string.string_alertnotconnectedtointernet), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
        // The saved network info is restored for the second half of the test.
        shadowOf(manager).setActiveNetworkInfo(connected);

        server.stop();
        screen.findViewById(R.id.btnUpgrade).performClick();
        // With the server stopped, the request fails and the toast shows the HTTP error text
        // formatted with -1, while the screen stays open.
        TestHost.waitFor(() -> screen.getString(R.string.string_error_http, -1).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
