/*
 * Asks the app's uploaders to cancel by broadcasting an action that setPackage limits to receivers
 * inside this same app.
 */
package com.obtavex.g.driveapi.utils;

import android.content.Context;
import android.content.Intent;

public class PoLinkDriveUtil {

    /** Broadcast to the app's uploaders: drop every pending upload. */
    public static final String ACTION_CANCEL_UPLOAD = "com.obtavex.g.driveapi.ACTION_CANCEL_UPLOAD";

    public static void cancelUpload(Context context) {
        context.sendBroadcast(new Intent(ACTION_CANCEL_UPLOAD).setPackage(context.getPackageName()));
    }
}
