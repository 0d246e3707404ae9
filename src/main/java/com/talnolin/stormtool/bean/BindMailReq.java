package com.talnolin.stormtool.bean;

public class BindMainReq {

    private String mail;

    public BindMainReq(String mail) {
        this.mail = mail;
    }
}
