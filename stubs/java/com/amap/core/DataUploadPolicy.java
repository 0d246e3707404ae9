package com.amap.core;

/**
 * STAND-IN for AMap's collected data upload policy.
 */
public interface DataUploadPolicy {

    int getBatchCount();

    long getMaxUploadSize(int type);

    void release();

    int getTimeout();

    long getMinUploadSize(int type);

    long getMinCount();

    long getMaxStorageSize();

    boolean isUploadAllowed(int type);

    long getUploadInterval();

    long getMaxRecordAge();

    long getCollectInterval();
}
