/*
 * Parcelable holder that pairs a BluetoothDevice with a separate address string. Equality and hash
 * code depend on the wrapped device's hardware address, not on the address field. Parceling writes
 * the address and then the device, and CREATOR reads them back in that order.
 */
package com.drarilor.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class ElmetraBluethoothDevice implements Parcelable {
    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Returns the stored address field, which is set independently of device and is not used by
     * equals.
     */
    public String getAddress2() {
        return address;
    }

    public String address = "";

    public BluetoothDevice device;

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof ElmetraBluethoothDevice) {
            // Two wrappers are equal when their wrapped devices report the same hardware address,
            // whatever their address fields hold.
            return ((ElmetraBluethoothDevice) obj).getDevice().getAddress().equals(device.getAddress());
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same device address as equals, so equal wrappers share a hash; with no device
        // it is 0.
        return device != null ? device.getAddress().hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        // This write order must match the read order in createFromParcel.
        dest.writeParcelable(this.device, 0);
    }

    public static final Creator<ElmetraBluethoothDevice> CREATOR = new Creator<ElmetraBluethoothDevice>() {
        @Override
        public ElmetraBluethoothDevice createFromParcel(Parcel source) {
            ElmetraBluethoothDevice device = new ElmetraBluethoothDevice();
            device.address = source.readString();
            device.device = source.readParcelable(BluetoothDevice.class.getClassLoader());
            return device;
        }

        @Override
        public ElmetraBluethoothDevice[] newArray(int size) {
            return new ElmetraBluethoothDevice[size];
        }
    };

}
