/*
 * Builds the device check boxes and tracks which are checked; after each rebuild or toggle it
 * recomputes whether the unchecked devices would fit the account's limits and reports that, with
 * the checked count, through the callback. getDisconnectDeviceIdList then reads the checked ids.
 */
package com.obtavex.c.device;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.obtavex.c.device.data.PoDeviceItem;
import com.obtavex.c.device.data.PoUserDeviceInfo;

import java.util.ArrayList;

/**
 * One check box a device. Disconnecting is possible once at least one device is selected and the
 * devices left fit the limits: all of them, the mobile ones and the PCs.
 */
public class PoHomeDevicePresenter implements IPoDevicePresenter {

    private final Context mContext;
    private final LinearLayout mListLayout;
    private final PoUserDeviceInfo mUserDeviceInfo;
    private final ArrayList<PoDeviceItem> mDevices = new ArrayList<>();
    /**
     * Subset of mDevices in the order the boxes were checked; items are matched by reference,
     * since PoDeviceItem does not override equals.
     */
    private final ArrayList<PoDeviceItem> mSelected = new ArrayList<>();
    private DevicePresenterCallback mCallback;

    public PoHomeDevicePresenter(Context context, LinearLayout listLayout, PoUserDeviceInfo userDeviceInfo) {
        mContext = context;
        mListLayout = listLayout;
        mUserDeviceInfo = userDeviceInfo;
    }

    @Override
    public void setDevicePresenterCallback(DevicePresenterCallback callback) {
        mCallback = callback;
    }

    @Override
    public void updateDeviceListView(ArrayList<PoDeviceItem> deviceList) {
        // A rebuild starts with nothing checked, so earlier selections never carry over to the new
        // boxes.
        mDevices.clear();
        mSelected.clear();
        mListLayout.removeAllViews();
        if (deviceList != null) {
            mDevices.addAll(deviceList);
        }
        for (final PoDeviceItem device : mDevices) {
            CheckBox row = new CheckBox(mContext);
            row.setText(device.deviceName);
            row.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    mSelected.add(device);
                } else {
                    mSelected.remove(device);
                }
                // mCallback is used without a null check here and at the end of
                // updateDeviceListView, so setDevicePresenterCallback must be called first.
                mCallback.onCheckDevice(canDisconnect(), mSelected.size());
            });
            mListLayout.addView(row);
        }
        // Right after a rebuild nothing is selected, so this always reports false and 0.
        mCallback.onUpdateDeviceList(canDisconnect(), mSelected.size());
    }

    private boolean canDisconnect() {
        int mobileLeft = 0;
        int pcLeft = 0;
        for (PoDeviceItem device : mDevices) {
            if (!mSelected.contains(device)) {
                // Any type other than DEVICE_TYPE_PC counts as mobile.
                if (device.deviceType == PoDeviceItem.DEVICE_TYPE_PC) {
                    pcLeft++;
                } else {
                    mobileLeft++;
                }
            }
        }
        // Example: two mobiles and one PC, one mobile checked, limits 2/1/1: left are 1 mobile and
        // 1 PC, total 2, so true; with nothing checked it is false whatever the counts.
        return !mSelected.isEmpty() && mobileLeft + pcLeft <= mUserDeviceInfo.deviceLimit
                && mobileLeft <= mUserDeviceInfo.mobileLimit && pcLeft <= mUserDeviceInfo.pcLimit;
    }

    @Override
    public ArrayList<String> getDisconnectDeviceIdList() {
        ArrayList<String> ids = new ArrayList<>();
        for (PoDeviceItem device : mSelected) {
            ids.add(device.deviceId);
        }
        return ids;
    }
}
