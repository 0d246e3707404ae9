/*
 * Describes one LUT of the list that LutListResp returns. The images are held as strings.
 */
package com.talnolin.stormtool.bean;

/**
 * An official LUT: its PNG (lutImage), a demo picture and its price.
 */
public class LutBean {

    private String lutName;
    private String lutImage;
    private String demoImage;
    /**
     * Says whether the LUT must be bought and whether this user already owns it; see PayInfoBean.
     */
    private PayInfoBean payInfo;

    public String getLutName() {
        return lutName;
    }

    public void setLutName(String lutName) {
        this.lutName = lutName;
    }

    public String getLutImage() {
        return lutImage;
    }

    public void setLutImage(String lutImage) {
        this.lutImage = lutImage;
    }

    public String getDemoImage() {
        return demoImage;
    }

    public void setDemoImage(String demoImage) {
        this.demoImage = demoImage;
    }

    public PayInfoBean getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfoBean payInfo) {
        this.payInfo = payInfo;
    }
}
