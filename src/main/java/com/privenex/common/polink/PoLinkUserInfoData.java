/*
 * Mutable holder of the user's level, device count and device limit, filled by
 * PoLinkUserInfo.setUserData.
 */
package com.privenex.common.polink;

/** The signed-in user as the account server last described it. */
public class PoLinkUserInfoData {
    public int level;
    public int deviceCount;
    public int limitedDeviceCount;
}
