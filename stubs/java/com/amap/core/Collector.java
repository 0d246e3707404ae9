package com.amap.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for AMap's data collector (its servers can't be reached): it keeps whether it runs,
 * its config and the events reported, and uploads nothing.
 */
public class Collector {

    private static CollectorConfig config;
    private static final List<Integer> events = new ArrayList<>();

    public static synchronized void start(Context context, CollectorConfig collectorConfig) {
        config = collectorConfig;
    }

    public static synchronized void stop() {
        config = null;
    }

    public static synchronized boolean isRunning() {
        return config != null;
    }

    public static synchronized CollectorConfig getConfig() {
        return config;
    }

    public static synchronized void reportEvent(int type) {
        events.add(type);
    }

    public static synchronized void reportEvent(int type, byte[] data) {
        events.add(type);
    }

    public static synchronized List<Integer> getEvents() {
        return new ArrayList<>(events);
    }
}
