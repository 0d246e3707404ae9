/*
 * Mutable event holding a lutSkuId, eLutMode and eLutPath strings and a needPay flag, each with a
 * plain getter and setter.
 */
package com.talnolin.stormtool.event;

public class LutItemSelectEvent {
    public String getLutSkuId() {
        return lutSkuId;
    }

    public void setLutSkuId(String lutSkuId) {
        this.lutSkuId = lutSkuId;
    }

    private String lutSkuId;
    private String eLutMode;
    private String eLutPath;

    public String geteLutMode() {
        return eLutMode;
    }

    public void seteLutMode(String eLutMode) {
        this.eLutMode = eLutMode;
    }

    public String geteLutPath() {
        return eLutPath;
    }

    public void seteLutPath(String eLutPath) {
        this.eLutPath = eLutPath;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    /**
     * Defaults to false, so isNeedPay reports false until setNeedPay(true) is called.
     */
    private boolean needPay;

}
