package com.vise.baseble.callback;

import com.vise.baseble.model.BluetoothLeDevice;

/**
 * STAND-IN for ViseBle's scan callback.
 */
public interface IScanCallback {

    void onDeviceFound(BluetoothLeDevice device);

    void onScanFinish();
}
