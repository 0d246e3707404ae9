/*
 * Request body to delete one equipment item by its id.
 */
package com.talnolin.stormtool.request;

public class RemoveEquipmentReq {

    private int id;

    public RemoveEquipmentReq(int id) {
        this.id = id;
    }
}
