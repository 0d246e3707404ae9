/*
 * Holds the two tokens of a signed-in session.
 */
package com.talnolin.stormtool.bean;

/**
 * accessToken goes out in the Access-Token header; refreshToken renews it through v1/user/autologin.
 */
public class TokenBean {

    private String accessToken;
    /**
     * Sent in an AutoLoginReq when a new access token is needed.
     */
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
