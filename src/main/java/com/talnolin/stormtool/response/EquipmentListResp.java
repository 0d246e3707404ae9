/*
 * Wraps a list of TotalEquipmentListBean entries behind a getter and setter; the list is stored
 * and returned as given, and stays null until set.
 */
package com.talnolin.stormtool.response;

import com.talnolin.stormtool.bean.TotalEquipmentListBean;

import java.util.List;

public class EquipmentListResp {

    private List<TotalEquipmentListBean> totalEquipmentList;

    public List<TotalEquipmentListBean> getTotalEquipmentList() {
        return totalEquipmentList;
    }

    public void setTotalEquipmentList(List<TotalEquipmentListBean> totalEquipmentList) {
        this.totalEquipmentList = totalEquipmentList;
    }


}
