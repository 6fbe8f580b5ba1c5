/*
 * Menu helper that shows or hides the media-route item depending on whether the casting library is
 * present in this build.
 */
package com.privenex;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.obtavex.d.chromecast.PoChromeCastReflectionAPI;

public class ServiceMenuUtil {

    /** The media-route item shows only where this build casts. */
    public static void updateMenuItemForMediaRouteByTarget(Activity activity, Menu menu, int menuId) {
        MenuItem item = menu.findItem(menuId);
        // A menu without that item is left as it is.
        if (item != null) {
            item.setVisible(PoChromeCastReflectionAPI.isImportChromeCastLibrary());
        }
    }
}
