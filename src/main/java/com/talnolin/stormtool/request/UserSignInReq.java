/*
 * Request body for login by phone or by mail, always with a password.
 */
package com.talnolin.stormtool.request;

/**
 * Phone login fills phone and password, mail login mail and password; Gson leaves the null one out.
 */
public class UserSignInReq {

    private String phone;
    private String password;
    private String mail;

    /**
     * For mail login: set mail and password through the setters and leave phone null.
     */
    public UserSignInReq() {
    }

    /**
     * For phone login; mail stays null.
     */
    public UserSignInReq(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
