/*
 * Request body asking for a code for phone.
 */
package com.talnolin.stormtool.request;

public class UserGetCodeReq {

    private String phone;

    public UserGetCodeReq(String phone) {
        this.phone = phone;
    }
}
