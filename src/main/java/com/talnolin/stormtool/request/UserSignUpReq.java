/*
 * Request body to create an account from a phone number, a password and a code.
 */
package com.talnolin.stormtool.request;

public class UserSignUpReq {

    private String phone;
    private String password;
    private String code;

    public UserSignUpReq(String phone, String password, String code) {
        this.phone = phone;
        this.password = password;
        this.code = code;
    }
}
