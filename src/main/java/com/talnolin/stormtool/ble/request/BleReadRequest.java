package com.talnolin.stormtool.ble.request;

import com.vise.baseble.c.a_2;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.xsnow.d.c_2;

/**
 * Uses the same chained-setter shape as the write request, but it has no response flag.
 */
public class BleReadRequest implements c_2 {
    private BluetoothLeDevice device;
    private byte[] data;
    private a_2 callback;

    public byte[] getData() {
        return data;
    }

    /**
     * The array is kept by reference, so later edits made by the caller show through here.
     */
    public BleReadRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    public BluetoothLeDevice getDevice() {
        return device;
    }

    public BleReadRequest setDevice(BluetoothLeDevice device) {
        this.device = device;
        return this;
    }

    public a_2 getCallback() {
        return callback;
    }

    public BleReadRequest setCallback(a_2 callback) {
        this.callback = callback;
        return this;
    }
}
