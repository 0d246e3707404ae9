package com.amap.location.common.model;

import java.util.Objects;

/**
 * STAND-IN for AMap's offline location request (AMap's location SDK isn't served): the radio
 * environment to locate, the cell towers and the Wi-Fi access points seen.
 */
public class LocationRequest {

    public final String cells;
    public final String wifis;

    public LocationRequest(String cells, String wifis) {
        this.cells = cells == null ? "" : cells;
        this.wifis = wifis == null ? "" : wifis;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocationRequest && cells.equals(((LocationRequest) o).cells) && wifis.equals(((LocationRequest) o).wifis);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cells, wifis);
    }
}
