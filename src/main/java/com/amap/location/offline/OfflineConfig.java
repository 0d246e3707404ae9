/*
 * Read-only source of offline location settings: switches, an interval, retry, batch, thread and
 * record limits, and provider authorities.
 */
package com.amap.location.offline;

/**
 * The offline location policy; FallbackConfig answers with defaults where none is given.
 */
public interface OfflineConfig {

    boolean isEnabled();

    long getInterval();

    boolean isCollecting();

    int getRetryLimit();

    int getBatchSize();

    /** Authorities of other apps' OfflineProviders to ask first, in order; null for none. */
    String[] getProviderNames();

    int getThreadCount();

    int getRetryCount();

    int getMaxRecords();

    boolean isDebug();
}
