/*
 * Carries one TokenBean through a plain getter and setter, and nothing else.
 */
package com.talnolin.stormtool.response;

import com.talnolin.stormtool.bean.TokenBean;

public class AutoLoginResp {

    private TokenBean token;

    public TokenBean getToken() {
        return token;
    }

    public void setToken(TokenBean token) {
        this.token = token;
    }
}
