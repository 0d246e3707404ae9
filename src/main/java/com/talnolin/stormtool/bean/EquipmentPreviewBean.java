/*
 * Serializable preview of a kit: the category list plus content, location and time strings.
 * Putting it in an Intent extra serializes dataList too, so the list and every element in it must
 * also be Serializable.
 */
package com.talnolin.stormtool.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A kit to preview: the chosen equipment by category and the text of the kit form.
 */
public class EquipmentPreviewBean implements Serializable {

    private List<TotalEquipmentListBean> dataList;
    private String content;
    private String location;
    private String time;

    public List<TotalEquipmentListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<TotalEquipmentListBean> dataList) {
        this.dataList = dataList;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
