/*
 * Geocoder.isPresent and getFromLocation are answered from the shared PLACES list.
 */
package com.talnolin.stormtool;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoding service for a test: Robolectric keeps addresses per Geocoder object,
 * while on a device every Geocoder asks the same service. Places added here are found near their
 * coordinates by any Geocoder.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

    /**
     * Never cleared here, so a place one test adds stays for later tests in the same sandbox
     * unless a test clears it.
     */
    public static final List<Address> PLACES = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : PLACES) {
            // Within 0.01 degrees on each axis, a square: a place at 30.000,120.000 is found for
            // 30.009,120.009 but not for 30.020,120.000. Once maxResults are found nothing more is
            // added, so list order picks the winners.
            if (Math.abs(place.getLatitude() - latitude) < 0.01 && Math.abs(place.getLongitude() - longitude) < 0.01
                    && found.size() < maxResults) {
                found.add(place);
            }
        }
        return found;
    }
}
