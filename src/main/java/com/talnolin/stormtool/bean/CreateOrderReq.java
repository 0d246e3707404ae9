/*
 * Request body for an order, holding the item id and the trail flag, both filled through setters
 * after construction.
 */
package com.talnolin.stormtool.bean;

public class CreateOrderReq {

    private String itemId;
    private boolean trail;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public boolean getTrail() {
        return trail;
    }

    public void setTrail(boolean trail) {
        this.trail = trail;
    }
}
