/*
 * Checks that CrashlyticsWrapper's user id and log calls reach Crashlytics, reading them back from
 * its static fields.
 */
package com.obtavex.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsWrapperTest {

    @Test
    public void callsReachTheCrashReporter() {
        // The app's start-up must already have started the reporter.
        assertTrue("started by the app", Crashlytics.started);
        CrashlyticsWrapper.setUserId("user-7");
        CrashlyticsWrapper.sendLog("opened the viewer");
        CrashlyticsWrapper.writeLog(Log.WARN, "Viewer", "slow page");
        assertEquals("user-7", Crashlytics.userIdentifier);
        assertTrue(Crashlytics.logLines.contains("opened the viewer"));
        // writeLog formats its line as priority/tag: message, so Log.WARN gives "5/Viewer: slow
        // page".
        assertTrue(Crashlytics.logLines.contains(Log.WARN + "/Viewer: slow page"));
    }
}
