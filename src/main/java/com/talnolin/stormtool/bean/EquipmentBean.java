/*
 * Serializable so an item can travel in an Intent or Bundle; id identifies it, and category
 * decides the group it is shown under.
 */
package com.talnolin.stormtool.bean;

import java.io.Serializable;

/**
 * One piece of equipment; category is one of lens, camera, light, storage, tools, others.
 */
public class EquipmentBean implements Serializable {

    /**
     * EquipmentListAdapter keeps check state by this id, so two items with the same id check and
     * uncheck together.
     */
    private int id;
    private String title;
    private String image;
    private String category;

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
