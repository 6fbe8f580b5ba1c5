/*
 * Opens the login main activity with VIEW deep links and checks how PoAirBridge picks up the link.
 * The path's label and the query values are held in the singleton, written to preferences and
 * posted to the server's /log/general endpoint. freshProcess clears the singleton so the tests can
 * see what a new instance loads from preferences.
 */
package com.obtavex.d.airbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obtavex.c.activity.ProOfficeLoginMain;
import com.privenex.httpmodule.requestdata.account.PoRequestAccountRegistData;
import com.privenex.httpmodule.requestdata.generallog.AirBridgeParams;
import com.privenex.office.link.TestHost;
import com.privenex.server.AccountServer;
import com.privenex.util.PoDirectLoginPreferencesUtil;
import com.privenex.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PoAirBridgeTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = AccountServer.start();
        System.setProperty("polink.account.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("polink.account.server");
    }

    private static void openApp(String link) {
        // setup() runs the whole launch lifecycle, so the link is handled before openApp returns
        // and the singleton can be read at once.
        Robolectric.buildActivity(ProOfficeLoginMain.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }

    private static PoAirBridge freshProcess() {
        // With mInstance set to null, getInstance has to build a new object, so the later asserts
        // read what it loads and not what the first instance parsed.
        ReflectionHelpers.setStaticField(PoAirBridge.class, "mInstance", null);
        return PoAirBridge.getInstance();
    }

    @Test
    public void campaignLinkIsKeptSavedAndLogged() {
        // "summer", the last path segment, becomes the label. The campaign, content, medium and
        // term query keys map to their own fields, and "po" becomes poCustom.
        openApp("https://link.example/promo/summer?campaign=c1&content=x&medium=sms&term=t&po=p9");
        AirBridgeParams params = PoAirBridge.getInstance().getAirBridgeParams();
        assertEquals("summer", params.getLabel());
        assertEquals("c1", params.getCampaign());
        assertEquals("x", params.getContent());
        assertEquals("sms", params.getMedium());
        assertEquals("t", params.getTerm());
        assertEquals("p9", params.getPoCustom());
        // The po value is also saved under the direct-login preference key PREF_KEY_AB_SMS_ID.
        assertEquals("p9", PreferencesUtil.getAppPreferencesString(app, PoDirectLoginPreferencesUtil.PREF_NAME, PoDirectLoginPreferencesUtil.PREF_KEY_AB_SMS_ID));
        // The log request is sent in the background, so the test waits for a request whose path
        // starts with /log/general and whose JSON body carries the label.
        TestHost.waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/log/general") && r.contains("\"label\":\"summer\"")));

        PoAirBridge fresh = freshProcess();
        assertTrue(fresh.hasAirBridgeParams());
        // In the conversion the label becomes utm_source, and campaign, content, medium and term
        // map to their utm fields.
        PoRequestAccountRegistData.GACampaignParams campaign = fresh.getConvertedAirBridgeParams();
        assertEquals("summer", campaign.getUtmSource());
        assertEquals("c1", campaign.getUtmCampaign());
        assertEquals("x", campaign.getUtmContent());
        assertEquals("sms", campaign.getUtmMedium());
        assertEquals("t", campaign.getUtmTerm());
    }

    @Test
    public void laterLinksOverwriteEveryValue() {
        openApp("https://link.example/promo/summer?campaign=c1&term=t");
        openApp("https://link.example/promo/winter?campaign=c2");
        // The second link has no term, and term ends up null both in memory and in preferences.
        // Each link therefore replaces every saved value and does not merge with the earlier one.
        assertNull(PoAirBridge.getInstance().getAirBridgeParams().getTerm());
        assertNull(PreferencesUtil.getAppPreferencesString(app, "AIR_BRIDGE_PREF", "PREF_KEY_TERM"));
        assertEquals("winter", PreferencesUtil.getAppPreferencesString(app, "AIR_BRIDGE_PREF", "PREF_KEY_LABEL"));

        openApp("https://link.example/promo/?campaign=c3");
        // A link ending in "/" yields an empty label, and hasAirBridgeParams is false even though
        // a campaign is present.
        assertEquals("", PoAirBridge.getInstance().getAirBridgeParams().getLabel());
        assertFalse(PoAirBridge.getInstance().hasAirBridgeParams());
    }
}
