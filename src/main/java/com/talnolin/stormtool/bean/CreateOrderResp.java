/*
 * Response to order creation holding a single order string, which is null until it is set.
 */
package com.talnolin.stormtool.bean;

/**
 * orderInfo is the signed order string the payment SDK takes.
 */
public class CreateOrderResp {

    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
