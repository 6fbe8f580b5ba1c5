package com.amazon.identity.auth.device;

import android.content.Context;

/**
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt): the device's signed-in Amazon
 * user is the one whose access token the setting "polink.amazon.token" holds; none when it is
 * unset. Signing out forgets the token in this process.
 */
public class AmazonAuthorization {

    private static boolean sSignedOut;

    /** Signs the user in (the user allows the app); the access token, or null when refused. */
    public static String authorize(Context context) {
        sSignedOut = false;
        return getToken(context);
    }

    /** The signed-in user's access token, or null. */
    public static String getToken(Context context) {
        return sSignedOut ? null : System.getProperty("polink.amazon.token");
    }

    public static void signOut(Context context) {
        sSignedOut = true;
    }
}
