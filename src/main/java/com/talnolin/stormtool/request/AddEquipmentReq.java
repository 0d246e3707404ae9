/*
 * Request body to add an equipment item: its image, title and category, filled by setters before
 * sending. Any field that is not set stays null.
 */
package com.talnolin.stormtool.request;

public class AddEquipmentReq {

    private String image;
    private String title;
    private String category;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
