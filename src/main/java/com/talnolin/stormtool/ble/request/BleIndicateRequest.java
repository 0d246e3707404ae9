package com.talnolin.stormtool.ble.request;

import com.vise.baseble.model.a_2;
import com.vise.xsnow.d.c_2;

/**
 * Has the same two flags as the notify request, and both are false by default.
 */
public class BleIndicateRequest implements c_2 {
    private boolean enabled;
    private boolean autoRetry;
    /**
     * Typed from the baseble model package, unlike the callback fields of the other requests.
     */
    private a_2 model;

    public boolean isEnabled() {
        return enabled;
    }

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

    public a_2 getModel() {
        return model;
    }

    public BleIndicateRequest setModel(a_2 model) {
        this.model = model;
        return this;
    }
}
