/*
 * Stores a show-guide flag in the MODE_GUIDE preferences, and startGuide opens GuideActivity only
 * while that flag is set. The flag reads as true until something stores false, so a fresh install
 * sees the guide.
 */
package com.obtavex.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Tools {

    public static void startGuide(Activity activity) {
        if(getShowGuide(activity)) {
            Intent intent = new Intent(activity, GuideActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void setShowGuide(Context context, boolean isShowGuide) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MODE_GUIDE", Context.MODE_PRIVATE).edit();
        editor.putBoolean("SHOW_GUIDE", isShowGuide);
        editor.commit();
    }

    public static boolean getShowGuide(Context context) {
        return context.getSharedPreferences("MODE_GUIDE", Context.MODE_PRIVATE).getBoolean("SHOW_GUIDE", true);
    }

}
