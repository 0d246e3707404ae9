/*
 * Holds the price data of one LUT and is read together with LutBean.
 */
package com.talnolin.stormtool.bean;

/**
 * skuPaidType Constants.PAY_TYPE marks a LUT that must be bought; userPaid tells that this user has bought it;
 * skuId stays empty for a LUT that is not sold (an imported .cube file).
 */
public class PayInfoBean {

    /**
     * Starts as an empty string rather than null, so a bean that never gets a skuId still reads as
     * empty.
     */
    private String skuId = "";
    private int skuPaidType;
    /**
     * The price is kept as text, not as a number.
     */
    private String skuOriginalPrice;
    /**
     * Only meaningful for a LUT that must be bought; a free LUT needs no purchase check.
     */
    private boolean userPaid;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public int getSkuPaidType() {
        return skuPaidType;
    }

    public void setSkuPaidType(int skuPaidType) {
        this.skuPaidType = skuPaidType;
    }

    public String getSkuOriginalPrice() {
        return skuOriginalPrice;
    }

    public void setSkuOriginalPrice(String skuOriginalPrice) {
        this.skuOriginalPrice = skuOriginalPrice;
    }

    public boolean isUserPaid() {
        return userPaid;
    }

    public void setUserPaid(boolean userPaid) {
        this.userPaid = userPaid;
    }
}
