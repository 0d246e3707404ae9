package com.amap.location.common.model;

/**
 * STAND-IN for AMap's offline location fix.
 */
public class LocationResult {

    public final double latitude;
    public final double longitude;
    public final float accuracy;

    public LocationResult(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }
}
