package com.amap.core;

import android.content.Context;

import com.amap.location.offline.OfflineConfig;
import com.amap.location.offline.OfflineOptions;

/**
 * STAND-IN for AMap's offline data scheduler (it would fetch offline data from AMap's servers):
 * it keeps whether it runs and fetches nothing.
 */
public class OfflineScheduler {

    private boolean running;

    public OfflineScheduler(Context context, OfflineOptions options, OfflineConfig config) {
    }

    public synchronized void start() {
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }

    public synchronized boolean isRunning() {
        return running;
    }
}
