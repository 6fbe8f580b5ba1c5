/*
 * Process-wide holder of the application context for static helpers; it is null until
 * setApplicationContext is called.
 */
package com.privenex;

import android.content.Context;

/**
 * The application context, for code that has no context of its own. Set by the Application at start.
 */
public class CommonContext {

    private static Context sApplicationContext;

    public static void setApplicationContext(Context context) {
        // Keeps the application context instead of the one passed in, so an Activity handed here
        // is not held after it ends.
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
