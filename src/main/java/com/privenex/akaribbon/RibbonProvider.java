/*
 * Per-screen ribbon that owns one tab-group manager; the manager records whether the content under
 * the tabs is shown, starting as shown.
 */
package com.privenex.akaribbon;

/** A screen's ribbon. */
public class RibbonProvider {

    /** The ribbon's tab groups: whether the content under the tabs shows. */
    public static class RibbonTabGroupManager {
        private boolean mContentShow = true;

        public void setRibbonContentShow(boolean show) {
            mContentShow = show;
        }

        public boolean isRibbonContentShow() {
            return mContentShow;
        }
    }

    /**
     * Created with the provider, so every call returns the same manager and its state persists.
     */
    private final RibbonTabGroupManager mTabGroupManager = new RibbonTabGroupManager();

    public RibbonTabGroupManager getRibbonTabGroupManager() {
        return mTabGroupManager;
    }
}
