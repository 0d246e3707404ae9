package com.vise.baseble.core;

import com.vise.baseble.model.BluetoothLeDevice;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for ViseBle's connected devices.
 */
public class DeviceMirrorPool {

    private final Map<BluetoothLeDevice, DeviceMirror> mirrors = new ConcurrentHashMap<>();

    public DeviceMirror getDeviceMirror(BluetoothLeDevice device) {
        return device == null ? null : mirrors.get(device);
    }

    public DeviceMirror connected(BluetoothLeDevice device, Map<UUID, Set<UUID>> services) {
        return mirrors.computeIfAbsent(device, d -> new DeviceMirror(device, services));
    }
}
