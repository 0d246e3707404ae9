/*
 * Message about one equipment item being checked or unchecked. The fields are set once in the
 * constructor and have only getters, so an event cannot change after it is posted.
 */
package com.talnolin.stormtool.event;

import com.talnolin.stormtool.bean.EquipmentBean;

/**
 * An equipment item of the list checked (isAdd) or unchecked; type is its category.
 */
public class EquipmentEvent {

    private String type;
    private boolean isAdd;
    /**
     * Stored as passed, not copied.
     */
    private EquipmentBean equipmentBean;

    public EquipmentEvent(String type, boolean isAdd, EquipmentBean equipmentBean) {
        this.type = type;
        this.isAdd = isAdd;
        this.equipmentBean = equipmentBean;
    }

    public String getType() {
        return type;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public EquipmentBean getEquipmentBean() {
        return equipmentBean;
    }
}
