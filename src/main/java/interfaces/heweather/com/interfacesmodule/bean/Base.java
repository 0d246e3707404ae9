/*
 * Superclass of the per-place answers, giving each the place, its update time and a status string;
 * every field is read from its full JSON key or from a one-letter alternate through Gson's
 * @SerializedName.
 */
package interfaces.heweather.com.interfacesmodule.bean;

import com.google.gson.annotations.SerializedName;

import interfaces.heweather.com.interfacesmodule.bean.basic.Basic;
import interfaces.heweather.com.interfacesmodule.bean.basic.Update;

/**
 * 公共字段 (what every answer for a place carries). The alternates "a" to "c" stay clear of those
 * of the subclasses.
 */
public class Base {

    /**
     * Gson accepts either key when reading and writes only the value name; with both present, the
     * one met last in the JSON wins.
     */
    @SerializedName(value = "basic", alternate = "a")
    private Basic basic;
    @SerializedName(value = "update", alternate = "b")
    private Update update;
    @SerializedName(value = "status", alternate = "c")
    private String status;

    public Basic getBasic() {
        return basic;
    }

    public void setBasic(Basic basic) {
        this.basic = basic;
    }

    public Update getUpdate() {
        return update;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
