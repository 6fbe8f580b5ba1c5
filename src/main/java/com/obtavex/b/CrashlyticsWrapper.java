package com.obtavex.b;

import android.content.Context;

/**
 * Every method has an empty body, so these calls have no effect.
 */
public class CrashlyticsWrapper {

    public static void initCrashlytics(Context context) {

    }

    public static void setUserId(String userId) {

    }

    public static void sendLog(String msg) {

    }

    public static void writeLog(int priority, String tag, String msg) {

    }

}
