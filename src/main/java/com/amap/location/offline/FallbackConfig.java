/*
 * Wraps an optional OfflineConfig and forwards every setting to it. While no delegate is set, each
 * getter returns its own built-in constant instead.
 */
package com.amap.location.offline;

public class FallbackConfig implements OfflineConfig {

    /**
     * Public and mutable. OfflineManager.init assigns the caller's config here. While this is
     * null, every getter falls back to its constant, for example isEnabled returns true and
     * getBatchSize returns 8.
     */
    public OfflineConfig delegate = null;

    @Override
    public boolean isEnabled() {
        return null != delegate ? delegate.isEnabled() : true;
    }

    @Override
    public long getInterval() {
        return null != delegate ? delegate.getInterval() : 0L;
    }

    @Override
    public boolean isCollecting() {
        return null != delegate ? delegate.isCollecting() : false;
    }

    @Override
    public int getRetryLimit() {
        return null != delegate ? delegate.getRetryLimit() : 6;
    }

    @Override
    public int getBatchSize() {
        return null != delegate ? delegate.getBatchSize() : 8;
    }
    @Override
    public String[] getProviderNames() {
        // With no delegate this returns null. ProviderResolver then takes its provider names from
        // the options' authorities instead.
        return null != delegate ? delegate.getProviderNames() : null;
    }

    @Override
    public int getThreadCount() {
        return null != delegate ? delegate.getThreadCount() : 10;
    }

    @Override
    public int getRetryCount() {
        return null != delegate ? delegate.getRetryCount() : 5;
    }

    @Override
    public int getMaxRecords() {
        return null != delegate ? delegate.getMaxRecords() : 100;
    }

    @Override
    public boolean isDebug() {
        return null != delegate ? delegate.isDebug() : false;
    }
}
