/*
 * Event object, marked by the IEvent interface, that bundles a target BluetoothLeDevice, a byte
 * array and an IBleCallback. Each setter returns this, so a read request can be filled in with one
 * chained expression.
 */
package com.talnolin.stormtool.ble.request;

import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.xsnow.event.IEvent;

public class BleReadRequest implements IEvent {
    private BluetoothLeDevice device;
    /**
     * The array reference is kept as passed, so later changes to the caller's array are visible
     * through getData.
     */
    private byte[] data;
    private IBleCallback callback;

    public byte[] getData() {
        return data;
    }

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

    public IBleCallback getCallback() {
        return callback;
    }

    public BleReadRequest setCallback(IBleCallback callback) {
        this.callback = callback;
        return this;
    }
}
