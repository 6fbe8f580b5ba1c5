/*
 * Reads and writes string values in named private SharedPreferences files.
 */
package com.privenex.util;

import android.content.Context;

public class PreferencesUtil {

    public static String getAppPreferencesString(Context context, String prefName, String key) {
        // Returns null when the key was never written.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setAppPreferencesString(Context context, String prefName, String key, String value) {
        // commit() writes before returning; its success result is not passed on.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
