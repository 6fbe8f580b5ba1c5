/*
 * Static pass-throughs that forward their arguments unchanged to Crashlytics and keep no state of
 * their own.
 */
package com.obtavex.b;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * The app's calls to the crash-reporting SDK.
 */
public class CrashlyticsWrapper {

    public static void initCrashlytics(Context context) {
        Crashlytics.start(context);
    }

    public static void setUserId(String userId) {
        Crashlytics.setUserIdentifier(userId);
    }

    public static void sendLog(String msg) {
        Crashlytics.log(msg);
    }

    /**
     * Unlike sendLog, also passes a log priority and tag.
     */
    public static void writeLog(int priority, String tag, String msg) {
        Crashlytics.log(priority, tag, msg);
    }

}
