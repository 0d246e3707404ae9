/*
 * Event object, marked by the IEvent interface, that bundles an enabled flag, an autoRetry flag
 * and an IConnectCallback. Each setter returns this, so the fields can be set in one chained
 * expression.
 */
package com.talnolin.stormtool.ble.request;

import com.vise.baseble.callback.IConnectCallback;
import com.vise.xsnow.event.IEvent;

public class BleNotifyRequest implements IEvent {
    /**
     * Both booleans default to false, so a fresh request reports isEnabled and isAutoRetry as
     * false.
     */
    private boolean enabled;
    private boolean autoRetry;
    /**
     * Null until setCallback is called; getCallback returns the stored reference unchanged.
     */
    private IConnectCallback callback;

    public boolean isEnabled() {
        return enabled;
    }

    public BleNotifyRequest setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public BleNotifyRequest setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
        return this;
    }

    public IConnectCallback getCallback() {
        return callback;
    }

    public BleNotifyRequest setCallback(IConnectCallback callback) {
        this.callback = callback;
        return this;
    }
}
