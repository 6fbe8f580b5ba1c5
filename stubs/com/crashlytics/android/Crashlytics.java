/*
 * Unlike Crashlytics, nothing is sent here: start only sets a flag, and logs stay in memory.
 */
package com.crashlytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the crash-reporting SDK (an outside service, not reachable here): keeps the user id
 * and the log lines it is given, which a crash report would carry.
 */
public class Crashlytics {

    public static boolean started;
    public static String userIdentifier;
    public static final List<String> logLines = Collections.synchronizedList(new ArrayList<>());

    public static void start(Context context) {
        started = true;
    }

    public static void setUserIdentifier(String userId) {
        userIdentifier = userId;
    }

    public static void log(String msg) {
        logLines.add(msg);
    }

    public static void log(int priority, String tag, String msg) {
        logLines.add(priority + "/" + tag + ": " + msg);
    }
}
