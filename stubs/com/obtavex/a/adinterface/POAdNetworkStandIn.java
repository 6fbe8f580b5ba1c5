package com.obtavex.a.adinterface;

import android.content.Context;

import com.obtavex.a.adinterface.base.POAdvertisementInterface;
import com.obtavex.a.info.POAdvertisementDefine;

/**
 * Stand-in for the ad networks' SDKs (an ad service, not rebuilt): one object a vendor, holding
 * which vendor it stands for, so that mediation can order and hand out the vendors.
 */
public class POAdNetworkStandIn implements POAdvertisementInterface {
    public final POAdvertisementDefine.AdVendor adVendor;

    public POAdNetworkStandIn(Context context, POAdvertisementDefine.AdVendor adVendor) {
        this.adVendor = adVendor;
    }
}
