/*
 * Answers device questions from system services and the configuration: network connectivity,
 * tablet or handset by screen size, and the SDK level.
 */
package com.privenex.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class DeviceUtil {

    public static boolean isNetworkEnable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is null, which counts as disconnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits; LARGE and XLARGE count as tablets, while SMALL and
        // NORMAL count as handsets.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isHandSet(Context context) {
        return !isTablet(context);
    }

    public static boolean checkEnableVersion(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }
}
