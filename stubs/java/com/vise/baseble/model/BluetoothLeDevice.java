package com.vise.baseble.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * STAND-IN for ViseBle's found device (ViseBle isn't served): its name and address.
 */
public class BluetoothLeDevice implements Parcelable {

    private final String name;
    private final String address;

    /**
     * This stub builds a device from a name and address only, where ViseBle's device wraps an
     * Android BluetoothDevice with its signal strength and scan record.
     */
    public BluetoothLeDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BluetoothLeDevice && address.equals(((BluetoothLeDevice) o).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
    }

    public static final Creator<BluetoothLeDevice> CREATOR = new Creator<BluetoothLeDevice>() {
        @Override
        public BluetoothLeDevice createFromParcel(Parcel in) {
            return new BluetoothLeDevice(in.readString(), in.readString());
        }

        @Override
        public BluetoothLeDevice[] newArray(int size) {
            return new BluetoothLeDevice[size];
        }
    };
}
