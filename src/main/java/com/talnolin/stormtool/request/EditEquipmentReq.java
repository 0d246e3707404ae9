/*
 * Request body to change one equipment item, picked by id, with its new title, image and category.
 * Being Serializable lets the same object travel in an Intent to the edit screen and then be sent.
 */
package com.talnolin.stormtool.request;

import java.io.Serializable;

/**
 * An equipment item to change; travels to AddEquipmentListActivity in an Intent.
 */
public class EditEquipmentReq implements Serializable {

    /**
     * Picks the item to change. The no-argument constructor leaves it at 0.
     */
    private int id;
    private String title;
    private String image;
    private String category;

    /**
     * Leaves every field null or 0 for the setters to fill.
     */
    public EditEquipmentReq() {
    }

    /**
     * The arguments run id, title, image, category; the order matters because title, image and
     * category are all Strings.
     */
    public EditEquipmentReq(int id, String title, String image, String category) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
