/*
 * Swaps isNumericAddress for a text-only test that never resolves the name.
 */
package com.talnolin.stormtool;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric answers isNumericAddress with "does it resolve", so "localhost" counts as an IP
 * address there; on Android only an address written in numbers does. The OSS SDK asks it to
 * choose between path style and host style (the backend stand-in's OSS endpoint is localhost).
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {

    @Implementation
    public static boolean isNumericAddress(String address) {
        return address.matches("[0-9.]+") || address.contains(":");
    }
}
