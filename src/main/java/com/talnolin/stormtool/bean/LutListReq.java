/*
 * Request body for one page of the LUT list; page is the only field sent.
 */
package com.talnolin.stormtool.bean;

public class LutListReq {

    private int page;

    public LutListReq(int page) {
        this.page = page;
    }
}
