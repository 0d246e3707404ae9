/*
 * Request body to set a new password for the account of phone, sent with a code.
 */
package com.talnolin.stormtool.request;

public class ForgetPwdReq {

    private String password;
    private String phone;
    private String code;

    public ForgetPwdReq(String password, String phone, String code) {
        this.password = password;
        this.phone = phone;
        this.code = code;
    }
}
