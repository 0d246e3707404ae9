/*
 * Request body holding only the mail address to bind; it has no getters.
 */
package com.talnolin.stormtool.bean;

public class BindMailReq {

    private String mail;

    public BindMailReq(String mail) {
        this.mail = mail;
    }
}
