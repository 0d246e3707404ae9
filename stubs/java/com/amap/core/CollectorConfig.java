package com.amap.core;

/**
 * STAND-IN for AMap's collector settings.
 */
public class CollectorConfig {

    public boolean configSync;
    public DataUploadPolicy dataPolicy;
    public TrackUploadPolicy trackPolicy;
}
