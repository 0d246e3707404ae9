package com.vise.baseble.callback;

import com.vise.baseble.core.BluetoothGattChannel;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;

/**
 * STAND-IN for ViseBle's channel operation callback.
 */
public interface IBleCallback {

    void onSuccess(byte[] data, BluetoothGattChannel channel, BluetoothLeDevice device);

    void onFailure(BleException exception);
}
