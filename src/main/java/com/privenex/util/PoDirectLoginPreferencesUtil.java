/*
 * Writes a direct-login value into its own preferences file through PreferencesUtil.
 */
package com.privenex.util;

import com.privenex.CommonContext;
import com.privenex.httpmodule.requestdata.generallog.AirBridgeParams;

/** What direct login (signing in from a link sent by SMS) keeps: the SMS id, the link's "po" value. */
public class PoDirectLoginPreferencesUtil {

    public static final String PREF_NAME = "DIRECT_LOGIN_PREF";
    public static final String PREF_KEY_AB_SMS_ID = "PREF_KEY_AB_SMS_ID";

    public static void saveAbSMSId(AirBridgeParams params) {
        // Stores params.getPoCustom() under PREF_KEY_AB_SMS_ID in DIRECT_LOGIN_PREF, using the
        // application context so that no activity is needed.
        PreferencesUtil.setAppPreferencesString(CommonContext.getApplicationContext(), PREF_NAME, PREF_KEY_AB_SMS_ID, params.getPoCustom());
    }
}
