package com.talnolin.stormtool.ble.request;

import com.vise.baseble.c.b_2;
import com.vise.xsnow.d.c_2;

/**
 * Both flags default to false. Setters return this so that calls can be chained.
 */
public class BleNotifyRequest implements c_2 {
    private boolean enabled;
    /**
     * Stored separately from enabled; nothing here links the two values.
     */
    private boolean autoRetry;
    private b_2 callback;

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

    public b_2 getCallback() {
        return callback;
    }

    public BleNotifyRequest setCallback(b_2 callback) {
        this.callback = callback;
        return this;
    }
}
