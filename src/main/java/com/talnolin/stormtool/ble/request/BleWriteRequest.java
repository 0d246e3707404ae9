package com.talnolin.stormtool.ble.request;

import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.xsnow.event.IEvent;

/**
 * Event object, marked by the IEvent interface, that bundles the bytes to write, the target
 * BluetoothLeDevice, an IBleCallback and a needResponse flag. Each setter returns this, so the
 * whole request can be assembled in one chained expression.
 */
public class BleWriteRequest implements IEvent{
    /**
     * Defaults to false; setNeedResponse sets it and isNeedResponse reads it back.
     */
    private boolean needResponse;
    /**
     * Stored by reference without copying, so edits to the caller's array after setData show up in
     * getData.
     */
    private byte[] data;
    private BluetoothLeDevice device;
    private IBleCallback callback;

    /**
     * Returns this, as the other setters do, so it can be placed anywhere in a chain.
     */
    public BleWriteRequest setNeedResponse(boolean needResponse){
        this.needResponse = needResponse;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public BleWriteRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    public boolean isNeedResponse(){
        return this.needResponse;
    }

    public BluetoothLeDevice getDevice() {
        return device;
    }

    public BleWriteRequest setDevice(BluetoothLeDevice device) {
        this.device = device;
        return this;
    }

    public IBleCallback getCallback() {
        return callback;
    }

    public BleWriteRequest setCallback(IBleCallback callback) {
        this.callback = callback;
        return this;
    }
}
