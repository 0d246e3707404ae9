package com.amap.core;

/**
 * STAND-IN for AMap's track upload policy.
 */
public interface TrackUploadPolicy {

    long getBatchCount();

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
