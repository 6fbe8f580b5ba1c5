/*
 * Holds the account's level and device limits; the device presenter compares the counts of devices
 * that would stay connected against the three limits, each inclusive.
 */
package com.obtavex.c.device.data;

/** The user's level and device limits: all devices, mobile devices and PCs. */
public class PoUserDeviceInfo {
    public final int level;
    public final int deviceLimit;
    public final int mobileLimit;
    public final int pcLimit;

    public PoUserDeviceInfo(int level, int deviceLimit, int mobileLimit, int pcLimit) {
        this.level = level;
        this.deviceLimit = deviceLimit;
        this.mobileLimit = mobileLimit;
        this.pcLimit = pcLimit;
    }
}
