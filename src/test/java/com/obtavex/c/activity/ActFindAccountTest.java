/*
 * Robolectric tests drive the find-account screen against a local AccountServer. Each test sets
 * the device's ANDROID_ID, launches the activity, and waits until the fragment tagged
 * FmtFindAccount.TAG is the expected page. It then clicks a row or button and checks the result
 * code and extras the screen finishes with. startServer gives every test a fresh server with two
 * accounts on "phone-1", and stopServer tears it down.
 */
package com.obtavex.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavex.c.fragment.FmtFindAccount;
import com.obtavex.c.fragment.FmtFindAccountList;
import com.obtavex.c.fragment.FmtFindAccountNoAccount;
import com.obtavex.c.login.impl.PoHttpLoginEmailInfoListenerImpl;
import com.privenex.office.link.R;
import com.privenex.office.link.TestHost;
import com.privenex.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActFindAccountTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = AccountServer.start();
        // The property is set before any test opens a screen and is cleared in stopServer, so one
        // test's server address never carries into the next.
        System.setProperty("polink.account.server", server.url());
        // Both accounts share device "phone-1", so that device lists two rows in the order added:
        // kim at index 0 and lee at index 1.
        server.addAccount("kim@example.com", 1, 3).addDevice("phone-1", "Kim's phone", 1);
        // Only lee is flagged snsOnly, which is what makes its row end with
        // RESULT_ACCOUNT_REGIST_ONLY_SNS instead of RESULT_ACCOUNT_LOGIN.
        server.addAccount("lee@example.com", 1, 3).addDevice("phone-1", "Lee's phone", 1).snsOnly = true;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("polink.account.server");
    }

    private ActFindAccount open(String deviceId, Class<? extends Fragment> page) {
        // The device id is written before the activity is built, because which page appears
        // depends on it: "phone-1" gives the list and "phone-2" gives the no-account page.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        ActFindAccount screen = Robolectric.setupActivity(ActFindAccount.class);
        // The page is swapped in after the launch, so the helper waits for a fragment of the
        // requested class under the shared tag before returning.
        TestHost.waitFor(() -> page.isInstance(screen.getSupportFragmentManager().findFragmentByTag(FmtFindAccount.TAG)));
        return screen;
    }

    private static View row(ActFindAccount screen, int index) {
        return ((LinearLayout) screen.findViewById(R.id.llAccountList)).getChildAt(index);
    }

    @Test
    public void pickingAnAccountUsedOnThisDeviceEndsWithItsResult() {
        ActFindAccount screen = open("phone-1", FmtFindAccountList.class);
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.llAccountList)).getChildCount());
        assertEquals("lee@example.com", ((TextView) row(screen, 1)).getText().toString());
        row(screen, 1).performClick();
        TestHost.waitFor(screen::isFinishing);
        // An SNS-only account finishes with its own result code and hands back the chosen email
        // under KEY_EMAIL.
        assertEquals(ActFindAccount.RESULT_ACCOUNT_REGIST_ONLY_SNS, shadowOf(screen).getResultCode());
        assertEquals("lee@example.com", shadowOf(screen).getResultIntent().getStringExtra(PoHttpLoginEmailInfoListenerImpl.KEY_EMAIL));
    }

    @Test
    public void resultFollowsTheAccountType() {
        ActFindAccount screen = open("phone-1", FmtFindAccountList.class);
        row(screen, 0).performClick();
        TestHost.waitFor(screen::isFinishing);
        assertEquals(ActFindAccount.RESULT_ACCOUNT_LOGIN, shadowOf(screen).getResultCode());

        screen = open("phone-1", FmtFindAccountList.class);
        // open has already waited for the list, so row 0 still shows kim after kim is removed from
        // the server. The click then finds the account gone and ends with
        // RESULT_ACCOUNT_NOT_EXIST.
        server.accounts.remove(0);
        row(screen, 0).performClick();
        TestHost.waitFor(screen::isFinishing);
        assertEquals(ActFindAccount.RESULT_ACCOUNT_NOT_EXIST, shadowOf(screen).getResultCode());
    }

    @Test
    public void deviceWithNoAccountOffersLogin() {
        ActFindAccount screen = open("phone-2", FmtFindAccountNoAccount.class);
        screen.findViewById(R.id.btnLogin).performClick();
        // No wait is needed here, because the login button finishes the screen straight away.
        assertTrue(screen.isFinishing());
        assertEquals(ActFindAccount.RESULT_ACCOUNT_LOGIN, shadowOf(screen).getResultCode());
    }

    @Test
    public void unreachableServerIsReported() {
        // With the server stopped before launch, the expected toast is string_error_http formatted
        // with -1.
        server.stop();
        ActFindAccount screen = open("phone-1", FmtFindAccount.class);
        TestHost.waitFor(() -> screen.getString(R.string.string_error_http, -1).equals(ShadowToast.getTextOfLatestToast()));
    }
}
