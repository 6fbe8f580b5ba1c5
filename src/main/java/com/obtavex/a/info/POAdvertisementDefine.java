/*
 * Holds the enums the ad code shares: the known vendors, the ad formats and the error results.
 */
package com.obtavex.a.info;

public class POAdvertisementDefine {

    public enum AdVendor {
        FAN, FAN_SECOND, SMAATO
    }

    public enum AdType {
        BANNER, INTERSTITIAL, REWARDED
    }

    public enum AdErrorResult {
        INTERNAL_ERROR, NO_FILLED_AD, SERVER_ERROR, NOT_ALLOWED_MINIMUM_INTERVAL, INVALID_REQUEST,
        MEDIATION_ERROR, UNKNOWN_ERROR, NOT_IMPLEMENT_ERROR, NETWORK_ERROR
    }
}
