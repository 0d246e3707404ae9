package com.vise.baseble;

import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.IScanCallback;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.core.DeviceMirrorPool;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for ViseBle (not served) and the Bluetooth radio, a device: the devices in range are
 * the ones given to placeInRange, with their GATT services. A scan finds them, a connection gives
 * a DeviceMirror; answers come on the main thread.
 */
public class ViseBle {

    private static final ViseBle instance = new ViseBle();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<BluetoothLeDevice, Map<UUID, Set<UUID>>> inRange = new LinkedHashMap<>();
    private final DeviceMirrorPool pool = new DeviceMirrorPool();
    private IScanCallback scanning;

    public static ViseBle getInstance() {
        return instance;
    }

    /** A device in range: its service and that service's characteristics. */
    public synchronized void placeInRange(BluetoothLeDevice device, UUID service, UUID... characteristics) {
        inRange.computeIfAbsent(device, d -> new LinkedHashMap<>()).put(service, new HashSet<>(Arrays.asList(characteristics)));
    }

    public synchronized void startScan(IScanCallback callback) {
        scanning = callback;
        for (BluetoothLeDevice device : inRange.keySet()) {
            mainHandler.post(() -> {
                if (scanning == callback) {
                    callback.onDeviceFound(device);
                }
            });
        }
        mainHandler.post(() -> {
            if (scanning == callback) {
                callback.onScanFinish();
            }
        });
    }

    public synchronized void stopScan(IScanCallback callback) {
        if (scanning == callback) {
            scanning = null;
        }
    }

    public synchronized void connect(BluetoothLeDevice device, IConnectCallback callback) {
        Map<UUID, Set<UUID>> services = inRange.get(device);
        mainHandler.post(() -> {
            if (services == null) {
                callback.onConnectFailure(new BleException("device out of range"));
            } else {
                callback.onConnectSuccess(pool.connected(device, services));
            }
        });
    }

    public DeviceMirrorPool getDeviceMirrorPool() {
        return pool;
    }
}
