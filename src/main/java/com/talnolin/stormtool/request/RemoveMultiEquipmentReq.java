/*
 * Request body to delete several equipment items in one call; ids is sent as given, not copied.
 */
package com.talnolin.stormtool.request;

import java.util.List;

public class RemoveMultiEquipmentReq {

    private List<Integer> ids;

    public RemoveMultiEquipmentReq(List<Integer> ids) {
        this.ids = ids;
    }
}
