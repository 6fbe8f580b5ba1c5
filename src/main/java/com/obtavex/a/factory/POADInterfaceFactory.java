/*
 * Builds the ad network object for a vendor: every vendor gets a new object of the same class,
 * given the context and the vendor.
 */
package com.obtavex.a.factory;

import android.content.Context;

import com.obtavex.a.adinterface.POAdNetworkStandIn;
import com.obtavex.a.adinterface.base.POAdvertisementInterface;
import com.obtavex.a.info.POAdvertisementDefine;

public class POADInterfaceFactory {

    public static POAdvertisementInterface createAdvertisementInterface(Context context, POAdvertisementDefine.AdVendor adVendor) {
        return new POAdNetworkStandIn(context, adVendor);
    }
}
