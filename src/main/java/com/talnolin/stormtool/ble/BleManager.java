/*
 * Wraps the ViseBle singleton behind one shared instance, so screens scan, connect and talk to
 * lights through a single object. connect must succeed before the per-device calls do anything.
 * bindChannel, registerNotify and write each look up the device's DeviceMirror in ViseBle's pool
 * and return quietly when there is none. Failures are only logged and never thrown or reported to
 * the caller.
 */
package com.talnolin.stormtool.ble;

import android.util.Log;

import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.IScanCallback;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.core.BluetoothGattChannel;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.UUID;

/**
 * The app's Bluetooth LE access through ViseBle: finding and connecting a light, binding its GATT
 * channels and writing command frames to it. Calls for a device that is not connected do nothing.
 */
public class BleManager {

    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final BleManager instance = new BleManager();

    public static BleManager getInstance() {
        return instance;
    }

    /**
     * PuddingConnectActivity passes stopScan the same callback object it gave here.
     */
    public void startScan(IScanCallback callback) {
        ViseBle.getInstance().startScan(callback);
    }

    public void stopScan(IScanCallback callback) {
        ViseBle.getInstance().stopScan(callback);
    }

    /**
     * The result arrives through the callback. On success ViseBle keeps a DeviceMirror for the
     * device, which the methods below look up.
     */
    public void connect(BluetoothLeDevice device, IConnectCallback callback) {
        ViseBle.getInstance().connect(device, callback);
    }

    public void bindChannel(BluetoothLeDevice device, PropertyType propertyType, UUID serviceUUID,
                            UUID characteristicUUID, UUID descriptorUUID) {
        DeviceMirror mirror = ViseBle.getInstance().getDeviceMirrorPool().getDeviceMirror(device);
        // No mirror means the device is not connected. The channel is then not bound, and the
        // caller is not told.
        if (mirror == null) {
            return;
        }
        // Describes which characteristic of which service the property type applies to.
        // descriptorUUID is passed through as given.
        BluetoothGattChannel channel = new BluetoothGattChannel.Builder()
                .setPropertyType(propertyType)
                .setServiceUUID(serviceUUID)
                .setCharacteristicUUID(characteristicUUID)
                .setDescriptorUUID(descriptorUUID)
                .builder();
        mirror.bindChannel(new IBleCallback() {
            // Success needs no action here; the mirror keeps the bound channel for later writes
            // and notifications.
            @Override
            public void onSuccess(byte[] data, BluetoothGattChannel channel, BluetoothLeDevice device) {
            }

            @Override
            public void onFailure(BleException exception) {
                // Only logged. bindChannel has already returned and has no way to report the
                // failure.
                Log.w("BleManager", "bindChannel " + characteristicUUID + ": " + exception.getDescription());
            }
        }, channel);
    }

    public void registerNotify(BluetoothLeDevice device, boolean isIndicate) {
        DeviceMirror mirror = ViseBle.getInstance().getDeviceMirrorPool().getDeviceMirror(device);
        if (mirror != null) {
            // isIndicate chooses indications instead of notifications.
            mirror.registerNotify(isIndicate);
        }
    }

    public void write(BluetoothLeDevice device, byte[] data) {
        DeviceMirror mirror = ViseBle.getInstance().getDeviceMirrorPool().getDeviceMirror(device);
        // A missing mirror skips the write without a trace. A false from writeData is only logged,
        // so the caller learns of neither case.
        if (mirror != null && !mirror.writeData(data)) {
            Log.w("BleManager", "no write channel bound for " + device.getAddress());
        }
    }
}
