/*
 * Process-wide keeper of the signed-in user's level and device counts. requestUserInfo asks the
 * account server and passes the reply through setUserData, which updates the one
 * PoLinkUserInfoData that getUserData hands out. The is*ServiceUser checks compare the level
 * passed in, not the stored one.
 */
package com.privenex.common.polink;

import com.privenex.CommonContext;
import com.privenex.httpmodule.httpapi.PoLinkHttpInterface;
import com.privenex.httpmodule.resultdata.account.PoAccountResultUserInfoData;
import com.privenex.util.PoInappMediaReqDataUtil;

/**
 * The signed-in user's level and devices, kept from the account server's user-info replies.
 * Levels: 1 basic (free), 2 premium, 3 LG plan, 6 Orange free.
 */
public class PoLinkUserInfo {

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_BASIC = 1;
    public static final int LEVEL_PREMIUM = 2;
    public static final int LEVEL_LG_PLAN = 3;
    public static final int LEVEL_ORANGE_FREE = 6;

    private static PoLinkUserInfo sInstance;

    /**
     * Handed out by reference, so readers see later updates without fetching it again.
     */
    private PoLinkUserInfoData mUserData = new PoLinkUserInfoData();
    private boolean mIsDisConnectDeviceShow;

    public static synchronized PoLinkUserInfo getInstance() {
        if (sInstance == null) {
            sInstance = new PoLinkUserInfo();
        }
        return sInstance;
    }

    public boolean isBasicServiceUser(int level) {
        return level == LEVEL_BASIC;
    }

    public boolean isPremiumServiceUser(int level) {
        return level == LEVEL_PREMIUM;
    }

    public boolean isLgPlanServiceUser(int level) {
        return level == LEVEL_LG_PLAN;
    }

    public boolean isOrangeFreeUser(int level) {
        return level == LEVEL_ORANGE_FREE;
    }

    public void setIsDisConnectDeviceShow(boolean show) {
        mIsDisConnectDeviceShow = show;
    }

    public void resetUserLevel() {
        // LEVEL_NONE matches none of the is*ServiceUser checks.
        mUserData.level = LEVEL_NONE;
    }

    public PoLinkUserInfoData getUserData() {
        return mUserData;
    }

    /** Keeps what a user-info reply says of the user. */
    public void setUserData(PoAccountResultUserInfoData result) {
        // Only result codes 0 and 121 update the data; any other reply leaves the previous values.
        if (result.resultCode == 0 || result.resultCode == 121) {
            mUserData.level = result.level;
            mUserData.limitedDeviceCount = result.deviceLimit;
            // The count is the number of devices listed in the reply.
            mUserData.deviceCount = result.deviceList.size();
        }
    }

    /** Refreshes the user data from the account server. */
    public void requestUserInfo() {
        // The body carries device type, server language and app version from the application
        // context, so CommonContext must already be set.
        PoLinkHttpInterface.getInstance().request("account", "userinfo",
                PoLinkHttpInterface.userInfoBody(PoInappMediaReqDataUtil.getDeviceType(CommonContext.getApplicationContext()),
                        PoInappMediaReqDataUtil.getServerLanguageType(CommonContext.getApplicationContext()),
                        PoInappMediaReqDataUtil.getappVersion(CommonContext.getApplicationContext())),
                null, (sub, reply) -> setUserData(new PoAccountResultUserInfoData(sub, reply)));
    }
}
