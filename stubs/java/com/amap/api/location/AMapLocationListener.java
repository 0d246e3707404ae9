package com.amap.api.location;

/**
 * STAND-IN for AMap's location callback.
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
