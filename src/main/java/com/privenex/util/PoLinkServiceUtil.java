/*
 * Reads service settings from JVM system properties on every call, so a test can set or clear them
 * between steps, and checks connectivity through DeviceUtil.
 */
package com.privenex.util;

import android.content.Context;

public class PoLinkServiceUtil {

    private static int sLauncherBadgeCount;

    /** The setting "polink.production.server" (a system property, true unless set otherwise). */
    public static boolean isProductionServer() {
        // Any value other than "true", in any letter case, parses as false.
        return Boolean.parseBoolean(System.getProperty("polink.production.server", "true"));
    }

    /** The setting "polink.account.server": the account server's base address, ending in "/"; null when unset. */
    public static String getAccountServerUrl() {
        return System.getProperty("polink.account.server");
    }

    /** Whether the service can be reached now (the device has a connection). */
    public static boolean checkServiceConnection(Context context, boolean showToast, boolean checkServer) {
        return DeviceUtil.isNetworkEnable(context);
    }

    public static void setLauncherBadgeUpdate(int count) {
        sLauncherBadgeCount = count;
    }
}
