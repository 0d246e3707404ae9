/*
 * Request body for the update check, carrying one version string.
 */
package com.talnolin.stormtool.request;

public class CheckUpdateReq {

    private String version;

    public CheckUpdateReq(String version) {
        this.version = version;
    }
}
