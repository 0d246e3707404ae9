/*
 * Holds a light's state in text form so it can be written into a QR code and read back. Every
 * value, the numbers included, is a String, so the reader must parse them. Nothing here checks
 * that the values fit the mode.
 */
package com.talnolin.stormtool.bean;

/**
 * The light's state shared as a QR code: the colour, the colour temperature (slider position),\nthe brightness and the mode (rgb or cct).
 */
public class PuddingStatusShareBean {

    /**
     * Each colour channel is kept as text.
     */
    private String red;
    private String green;
    private String blue;
    private String cct;
    /**
     * Text like the others, so it must be parsed before it is used as a level.
     */
    private String brightness;
    private String mode;

    public String getRed() {
        return red;
    }

    public void setRed(String red) {
        this.red = red;
    }

    public String getGreen() {
        return green;
    }

    public void setGreen(String green) {
        this.green = green;
    }

    public String getBlue() {
        return blue;
    }

    public void setBlue(String blue) {
        this.blue = blue;
    }

    public String getCct() {
        return cct;
    }

    public void setCct(String cct) {
        this.cct = cct;
    }

    public String getBrightness() {
        return brightness;
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
