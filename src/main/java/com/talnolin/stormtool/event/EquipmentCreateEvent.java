/*
 * Its own type lets a subscriber tell kit-building changes apart from plain list changes; all its
 * fields come from EquipmentEvent.
 */
package com.talnolin.stormtool.event;

import com.talnolin.stormtool.bean.EquipmentBean;

/**
 * An item of the kit being built checked (isAdd) or unchecked.
 */
public class EquipmentCreateEvent extends EquipmentEvent {

    public EquipmentCreateEvent(String type, boolean isAdd, EquipmentBean equipmentBean) {
        super(type, isAdd, equipmentBean);
    }
}
