/*
 * Response for one page of the LUT list, the counterpart of LutListReq. list holds the LutBean
 * items in the order received.
 */
package com.talnolin.stormtool.bean;

import java.util.List;

public class LutListResp {

    private List<LutBean> list;

    public List<LutBean> getList() {
        return list;
    }

    public void setList(List<LutBean> list) {
        this.list = list;
    }
}
