/*
 * Carries the data of one EVF shot between screens. Being Serializable lets it travel as an Intent
 * extra. Every field is a plain value set through setters with no checks, so any field a caller
 * never sets stays null or 0.
 */
package com.talnolin.stormtool.bean;

import java.io.Serializable;

/**
 * One EVF shot for the preview screen: the photo, its frame (focus, focusScale of the widest\nframe), the preview's height-to-width scale, and when and where it was taken.
 */
public class EvfPreviewBean implements Serializable {

    private String photoPath;
    /**
     * Height divided by width of the preview. For example, a frame 4000 wide and 3000 high gives
     * 0.75.
     */
    private double scale;
    /**
     * Kept as text; how the frame is encoded is left to the code that writes and reads it.
     */
    private String focus;
    private double focusScale;
    private String date;
    private String locationDesc;
    /**
     * Latitude and longitude are kept as strings, not numbers.
     */
    private String latitude;
    private String longitude;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public String getFocus() {
        return focus;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }

    public double getFocusScale() {
        return focusScale;
    }

    public void setFocusScale(double focusScale) {
        this.focusScale = focusScale;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
