/*
 * Gathers the device facts the app reports: the device type from the screen size, the language of
 * the first configured locale, the app's version name and the secure device id.
 */
package com.privenex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Locale;

/** What the app tells the server about this device. */
public class PoInappMediaReqDataUtil {

    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_TABLET = 2;

    public static int getDeviceType(Context context) {
        // A tablet by DeviceUtil's screen-size test gives 2; anything else gives 1.
        return DeviceUtil.isTablet(context) ? DEVICE_TYPE_TABLET : DEVICE_TYPE_PHONE;
    }

    public static String getServerLanguageType(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // Takes only the language part of the first locale, for example "en" for en-US.
        return locale.getLanguage();
    }

    public static String getappVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package cannot be found.
            return "";
        }
    }

    /** This device's id, by which the account server knows it. */
    public static String getDeviceId(Context context) {
        // Reads ANDROID_ID; the tests set it to "phone-1" or another value to control which device
        // the app presents itself as.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
