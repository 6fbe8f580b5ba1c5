/*
 * Swaps a menu item's action view for the cast button and shows the item only while a button is
 * registered and a device is available.
 */
package com.obtavex.e.chromecast;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/** Puts the media-route button in a screen's menu, shown while a cast device is on the network. */
public class PoMediaRouteButtonWrapper {

    private final Context mContext;
    private poMediaRouteButton mButton;

    public PoMediaRouteButtonWrapper(Context context) {
        mContext = context;
    }

    public void registMediaRouteButton(Menu menu, int menuId) {
        // menuId must be in the menu; findItem returns null otherwise and the next line throws
        // NullPointerException.
        MenuItem item = menu.findItem(menuId);
        // The item inflates an action view with the context of the screen whose menu it is in.
        registMediaRouteButton(new poMediaRouteButton(item.setActionView(android.R.layout.simple_list_item_1).getActionView().getContext()));
        item.setActionView(mButton);
        item.setVisible(isShowMediaRouteButton());
    }

    public void registMediaRouteButton(poMediaRouteButton poButton) {
        mButton = poButton;
    }

    public void unregistMediaRouteButton() {
        // After this isShowMediaRouteButton is always false.
        mButton = null;
    }

    public boolean isShowMediaRouteButton() {
        return mButton != null && PoChromeCastManager.getInstance().getDataCastManager(mContext).isCastAvailable();
    }
}
