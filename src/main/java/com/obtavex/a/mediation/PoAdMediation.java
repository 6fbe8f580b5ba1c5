/*
 * Orders ad networks for mediation and walks through them in that order. initAdMediationPriority
 * turns the group's integer priority list into vendors, and createADInterface then builds one
 * interface per vendor, so index i in both lists names the same vendor. mediationAdNetwork relies
 * on that pairing to look up an interface's vendor. Callers pass null to get the first network and
 * pass the failed interface to get the next one. isAvailableErrorForMediation decides whether an
 * error should move on at all.
 */
package com.obtavex.a.mediation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privenex.common.polink.PoAdvertisementGroupInfo;
import com.privenex.util.DeviceUtil;
import com.obtavex.a.POAdvertisementGroupUtil;
import com.obtavex.a.adinterface.base.POAdvertisementInterface;
import com.obtavex.a.factory.POADInterfaceFactory;
import com.obtavex.a.info.POAdvertisementDefine;

import java.util.ArrayList;
import java.util.LinkedList;

import rx.Observable;

public class PoAdMediation {
    @NonNull
    private Context mContext;

    @NonNull
    private ArrayList<POAdvertisementDefine.AdVendor> mMediationPriority;

    @NonNull
    private LinkedList<POAdvertisementInterface> mADInterfaceList;

    @NonNull
    private PoAdNoFillDataChecker mAdNoFillDataChecker;

    public PoAdMediation(@NonNull Context context, @NonNull PoAdNoFillDataChecker checker) {
        mContext = context;
        mAdNoFillDataChecker = checker;
        mMediationPriority = new ArrayList<>();
        mADInterfaceList = new LinkedList<>();
    }

    public void initAdMediationPriority(PoAdvertisementGroupInfo info) {
        if (info == null) {
            return;
        }
        // Iterates a clone of the group's list and, with no scheduler set, runs synchronously, so
        // the vendors are in mMediationPriority when this returns; the cast assumes an ArrayList
        // of Integer.
        Observable.from((ArrayList<Integer>)info.vendorPriorityList.clone())
                .map(POAdvertisementGroupUtil::convertAdvendorType)
                .subscribe(poVendor -> mMediationPriority.add(poVendor));
    }

    public void createADInterface() {
        // Must run after initAdMediationPriority; interfaces are appended in priority order,
        // keeping their indexes aligned with mMediationPriority.
        Observable.from(mMediationPriority)
                .map(adVendor -> POADInterfaceFactory.createAdvertisementInterface(mContext, adVendor))
                .subscribe(poai-> mADInterfaceList.add(poai));
    }

    @Nullable
    public POAdvertisementInterface mediationAdNetwork(POAdvertisementInterface prevAdInterface, POAdvertisementDefine.AdType type) {
        POAdvertisementInterface nextInterface = getNextPriorityInterface(prevAdInterface);
        // Skips each candidate whose vendor has a no-fill record younger than ten seconds for this
        // ad type, finding the vendor by the candidate's index; returns null once the list runs
        // out.
        while (nextInterface != null && mAdNoFillDataChecker.hasNoFillDataPreTime(type, mMediationPriority.get(mADInterfaceList.indexOf(nextInterface)))) {
            nextInterface = getNextPriorityInterface(nextInterface);
        }
        return nextInterface;
    }

    @Nullable
    private POAdvertisementInterface getNextPriorityInterface(POAdvertisementInterface prevAdInterface) {
        int prevInterfacePriority = mADInterfaceList.indexOf(prevAdInterface);

        // An interface that is not in the list ends the chain; only a null argument falls through
        // with -1, which the increment turns into index 0, the first interface.
        if (prevInterfacePriority == -1 && prevAdInterface != null) {
            return null;
        }
        prevInterfacePriority++;

        // Example with three interfaces: a previous index of 2 becomes 3, equal to the size, so
        // there is no next one; an empty list also returns null here for null input.
        if (prevInterfacePriority == mADInterfaceList.size()) {
            return null;
        }
        return mADInterfaceList.get(prevInterfacePriority);
    }

    /**
     * Returns the interface one step higher in priority. Returns null for the first entry or for
     * an interface not in the list, null (the start of mediation) among them.
     */
    public POAdvertisementInterface getPrevPriorityInterface(POAdvertisementInterface curAdInterface) {
        int curInterfacePriority = mADInterfaceList.indexOf(curAdInterface);

        if (curInterfacePriority == -1) {
            return null;
        }
        /* the first interface has no previous one */
        if (curInterfacePriority == 0) {
            return null;
        }

        return mADInterfaceList.get(--curInterfacePriority);
    }

    public boolean isAvailableErrorForMediation(POAdvertisementDefine.AdErrorResult errorResult) {
        // Each listed error lets mediation move to the next network; a network error does so only
        // while the device reports a network, so a lost connection stops the chain. Any other
        // value, null included, returns false.
        if (errorResult == POAdvertisementDefine.AdErrorResult.INTERNAL_ERROR
                || errorResult == POAdvertisementDefine.AdErrorResult.NO_FILLED_AD
                || errorResult == POAdvertisementDefine.AdErrorResult.SERVER_ERROR
                || errorResult == POAdvertisementDefine.AdErrorResult.NOT_ALLOWED_MINIMUM_INTERVAL
                || errorResult == POAdvertisementDefine.AdErrorResult.INVALID_REQUEST
                || errorResult == POAdvertisementDefine.AdErrorResult.MEDIATION_ERROR
                || errorResult == POAdvertisementDefine.AdErrorResult.UNKNOWN_ERROR
                || errorResult == POAdvertisementDefine.AdErrorResult.NOT_IMPLEMENT_ERROR
                || (errorResult == POAdvertisementDefine.AdErrorResult.NETWORK_ERROR && DeviceUtil.isNetworkEnable(mContext))
                ) {
            return true;
        }
        return false;
    }
}
