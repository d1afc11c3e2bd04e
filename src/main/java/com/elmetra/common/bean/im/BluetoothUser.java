/*
 * Describes a Bluetooth peer (address, nickname, session key, device, location, and selection,
 * proximity and connection flags) and passes it between components as a Parcelable.
 */
package com.elmetra.common.bean.im;

import android.bluetooth.BluetoothDevice;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class BluetoothUser implements Parcelable {

    public String address;

    public String nickName;

    public boolean isSelected;

    public boolean isNearby;

    public boolean isConnected;

    public BluetoothDevice device;

    public Location location;

    public String sessionKey;

    public BluetoothUser() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Only address, nickName,
     * sessionKey and device travel, so isSelected, isNearby and isConnected come back false, and
     * location comes back null.
     */
    public static final Parcelable.Creator<BluetoothUser> CREATOR = new Parcelable.Creator<BluetoothUser>() {
        @Override
        public BluetoothUser createFromParcel(Parcel source) {
            BluetoothUser user = new BluetoothUser();
            user.address = source.readString();
            user.nickName = source.readString();
            user.sessionKey = source.readString();
            user.device = source.readParcelable(BluetoothDevice.class.getClassLoader());
            return user;
        }

        @Override
        public BluetoothUser[] newArray(int size) {
            return new BluetoothUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(nickName);
        dest.writeString(sessionKey);
        dest.writeParcelable(device, 0);
    }
}
