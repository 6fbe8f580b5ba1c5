/*
 * Contract between the device screen and its presenter: the screen sets a callback, hands over the
 * device list, and reads back the ids to disconnect.
 */
package com.obtavex.c.device;

import com.obtavex.c.device.data.PoDeviceItem;

import java.util.ArrayList;

/** Shows the account's devices for selection and says which may be disconnected. */
public interface IPoDevicePresenter {

    interface DevicePresenterCallback {
        void onUpdateDeviceList(boolean canDisconnect, int selectedCount);
        void onCheckDevice(boolean canDisconnect, int selectedCount);
    }

    void setDevicePresenterCallback(DevicePresenterCallback callback);

    void updateDeviceListView(ArrayList<PoDeviceItem> deviceList);

    ArrayList<String> getDisconnectDeviceIdList();
}
