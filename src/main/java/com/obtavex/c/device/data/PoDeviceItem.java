/*
 * Carries one device's id, name and type and can be sent through a Parcel; the device presenter
 * shows deviceName, returns deviceId for disconnecting, and counts deviceType against the limits.
 */
package com.obtavex.c.device.data;

import android.os.Parcel;
import android.os.Parcelable;

/** One device signed in to the account. */
public class PoDeviceItem implements Parcelable {

    public static final int DEVICE_TYPE_MOBILE = 1;
    public static final int DEVICE_TYPE_PC = 2;

    public final String deviceId;
    public final String deviceName;
    public final int deviceType;

    public PoDeviceItem(String deviceId, String deviceName, int deviceType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, name, type must match the reads in createFromParcel, which passes
        // them straight to the constructor.
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeInt(deviceType);
    }

    public static final Creator<PoDeviceItem> CREATOR = new Creator<PoDeviceItem>() {
        @Override
        public PoDeviceItem createFromParcel(Parcel in) {
            return new PoDeviceItem(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public PoDeviceItem[] newArray(int size) {
            return new PoDeviceItem[size];
        }
    };
}
