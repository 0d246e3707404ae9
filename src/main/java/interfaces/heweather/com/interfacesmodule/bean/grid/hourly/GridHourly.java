/*
 * Gson maps a grid hourly response onto this holder. It holds GridBasic location data, a status
 * string, update info and the list of GridHourlyBase entries. Each field accepts its full key or a
 * single-letter alternate, and serializing writes the full key.
 */
package interfaces.heweather.com.interfacesmodule.bean.grid.hourly;

import com.google.gson.annotations.SerializedName;

import interfaces.heweather.com.interfacesmodule.bean.basic.GridBasic;
import interfaces.heweather.com.interfacesmodule.bean.basic.Update;

import java.util.List;

/**
 * 格点逐小时天气预报
 */
public class GridHourly {
    @SerializedName(value = "basic", alternate = "a")
    private GridBasic basic;
    @SerializedName(value = "status", alternate = "c")
    private String status;
    @SerializedName(value = "update", alternate = "b")
    private Update update;
    @SerializedName(value = "grid_hourly", alternate = "f")
    private List<GridHourlyBase> grid_hourly;

    /**
     * Returns the stored list itself rather than a copy, so edits made through it change this
     * object; it is null if the response had neither "grid_hourly" nor "f".
     */
    public List<GridHourlyBase> getGrid_hourly() {
        return grid_hourly;
    }

    public void setGrid_hourly(List<GridHourlyBase> grid_hourly) {
        this.grid_hourly = grid_hourly;
    }

    public GridBasic getBasic() {
        return basic;
    }

    public void setBasic(GridBasic basic) {
        this.basic = basic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Update getUpdate() {
        return update;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }
}
