package com.microsoft.identity.client;

import android.content.Context;

/**
 * Stand-in for the Microsoft account sign-in (a sign-in service, not rebuilt): the user who allows
 * the app is the one whose OneDrive access token the setting "polink.onedrive.token" holds; none
 * (refused) when it is unset.
 */
public class MicrosoftSignIn {

    public static String acquireToken(Context context, String scope) {
        return System.getProperty("polink.onedrive.token");
    }
}
