package com.vise.baseble.core;

import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for ViseBle's connected device: channels bind only to the characteristics the device
 * has; data written goes to the bound write channel and the device keeps it (getWrittenData).
 */
public class DeviceMirror {

    private final BluetoothLeDevice device;
    private final Map<UUID, Set<UUID>> services;
    private final List<byte[]> written = new ArrayList<>();
    private BluetoothGattChannel writeChannel;
    private BluetoothGattChannel notifyChannel;
    private boolean notifying;

    DeviceMirror(BluetoothLeDevice device, Map<UUID, Set<UUID>> services) {
        this.device = device;
        this.services = services;
    }

    public BluetoothLeDevice getBluetoothLeDevice() {
        return device;
    }

    public synchronized void bindChannel(IBleCallback callback, BluetoothGattChannel channel) {
        Set<UUID> characteristics = services.get(channel.getServiceUUID());
        if (characteristics == null || !characteristics.contains(channel.getCharacteristicUUID())) {
            if (callback != null) {
                callback.onFailure(new BleException("no characteristic " + channel.getCharacteristicUUID()));
            }
            return;
        }
        if (channel.getPropertyType() == PropertyType.PROPERTY_WRITE) {
            writeChannel = channel;
        } else if (channel.getPropertyType() == PropertyType.PROPERTY_NOTIFY || channel.getPropertyType() == PropertyType.PROPERTY_INDICATE) {
            notifyChannel = channel;
        }
        if (callback != null) {
            callback.onSuccess(new byte[0], channel, device);
        }
    }

    /** Turns on notification (or indication) on the bound notify channel. */
    public synchronized boolean registerNotify(boolean isIndicate) {
        notifying = notifyChannel != null;
        return notifying;
    }

    public synchronized boolean isNotifying() {
        return notifying;
    }

    public synchronized boolean writeData(byte[] data) {
        if (writeChannel == null) {
            return false;
        }
        written.add(data.clone());
        return true;
    }

    /** What the device has received on its write characteristic, in order. */
    public synchronized List<byte[]> getWrittenData() {
        return new ArrayList<>(written);
    }
}
