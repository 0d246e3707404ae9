package com.amap.core;

import android.content.Context;

import com.amap.location.common.model.LocationRequest;
import com.amap.location.common.model.LocationResult;
import com.amap.location.offline.OfflineConfig;
import com.amap.location.offline.OfflineOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for AMap's local offline locator (its offline database comes from AMap's servers):
 * it answers a request with the fix last uploaded for the same radio environment, keeping at most
 * the config's getMaxRecords() fixes, and only while started.
 */
public class OfflineLocator {

    private final OfflineConfig config;
    private final Map<LocationRequest, LocationResult> fixes = new LinkedHashMap<>();
    private boolean started;

    public OfflineLocator(Context context, OfflineOptions options, OfflineConfig config) {
        this.config = config;
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
        fixes.clear();
    }

    public synchronized void setOptions(OfflineOptions options) {
    }

    public synchronized LocationResult locate(LocationRequest request, int batchSize, boolean isActive) {
        return started ? fixes.get(request) : null;
    }

    public synchronized void uploadLocation(LocationRequest request, LocationResult result) {
        if (!started || request == null || result == null) {
            return;
        }
        fixes.remove(request);
        fixes.put(request, result);
        while (fixes.size() > Math.max(1, config.getMaxRecords())) {
            fixes.remove(fixes.keySet().iterator().next());
        }
    }
}
