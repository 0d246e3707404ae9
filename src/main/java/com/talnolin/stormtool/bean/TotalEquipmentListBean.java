/*
 * Groups the equipment items of one category for the category screen. Being Serializable lets a
 * whole group travel in an Intent or Bundle.
 */
package com.talnolin.stormtool.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The equipment of one category (type); selected marks the category shown in the category column.
 */
public class TotalEquipmentListBean implements Serializable {

    private String type;
    private List<EquipmentBean> singleTypeList;
    /**
     * Neither constructor sets it, so it starts false. The screen sets it to mark the chosen
     * category, and keeping only one group true at a time is up to that code.
     */
    private boolean selected;

    public TotalEquipmentListBean() {
    }

    /**
     * Stores the given list as it is, not a copy, so changes made through the caller's reference
     * show here too.
     */
    public TotalEquipmentListBean(String type, List<EquipmentBean> singleTypeList) {
        this.type = type;
        this.singleTypeList = singleTypeList;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<EquipmentBean> getSingleTypeList() {
        return singleTypeList;
    }

    public void setSingleTypeList(List<EquipmentBean> singleTypeList) {
        this.singleTypeList = singleTypeList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
