/*
 * Turns the vendor codes the server sends into the ad vendor enum.
 */
package com.obtavex.a;

import com.obtavex.a.info.POAdvertisementDefine;

public class POAdvertisementGroupUtil {

    /** The server's vendor code (1 FAN, 2 FAN_SECOND, 3 SMAATO); null for a code it does not know. */
    public static POAdvertisementDefine.AdVendor convertAdvendorType(Integer vendorCode) {
        // Switching on the boxed Integer unboxes it, so a null vendorCode throws
        // NullPointerException instead of reaching default.
        switch (vendorCode) {
            case 1:
                return POAdvertisementDefine.AdVendor.FAN;
            case 2:
                return POAdvertisementDefine.AdVendor.FAN_SECOND;
            case 3:
                return POAdvertisementDefine.AdVendor.SMAATO;
            default:
                return null;
        }
    }
}
