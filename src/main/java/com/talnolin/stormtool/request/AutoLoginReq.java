/*
 * Request body for renewing the session; it carries only the refresh token kept in TokenBean.
 */
package com.talnolin.stormtool.request;

public class AutoLoginReq {

    private String refreshToken;

    public AutoLoginReq(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
