/*
 * Writes a debug message to the Android log under the given tag.
 */
package com.obtavex.a;

import android.util.Log;

public class PoAdLogUtils {

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }
}
