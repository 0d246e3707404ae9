/*
 * Event object, marked by the IEvent interface, that bundles an enabled flag, an autoRetry flag
 * and a BluetoothLeDevice. Each setter returns this, so a request can be built in one chained
 * expression.
 */
package com.talnolin.stormtool.ble.request;

import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.xsnow.event.IEvent;

public class BleIndicateRequest implements IEvent {
    private boolean enabled;
    private boolean autoRetry;
    /**
     * Held by reference exactly as passed and null until setModel is called.
     */
    private BluetoothLeDevice model;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returning this allows chaining, for example new
     * BleIndicateRequest().setEnabled(true).setAutoRetry(false).
     */
    public BleIndicateRequest setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public BleIndicateRequest setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
        return this;
    }

    public BluetoothLeDevice getModel() {
        return model;
    }

    public BleIndicateRequest setModel(BluetoothLeDevice model) {
        this.model = model;
        return this;
    }
}
