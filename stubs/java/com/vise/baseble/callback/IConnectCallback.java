package com.vise.baseble.callback;

import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.exception.BleException;

/**
 * STAND-IN for ViseBle's connection callback.
 */
public interface IConnectCallback {

    void onConnectSuccess(DeviceMirror deviceMirror);

    /**
     * This stub has no onDisconnect(boolean), which ViseBle's connection callback also declares.
     */
    void onConnectFailure(BleException exception);
}
