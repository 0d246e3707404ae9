/*
 * Gson deserializes a grid forecast response into this holder. It holds GridBasic location data, a
 * status string, update info and a list of GridForecastBase entries, each read from its full key
 * or a one-letter alternate. Serializing writes the full key, and a field whose key is absent from
 * the response stays null.
 */
package interfaces.heweather.com.interfacesmodule.bean.grid.forecast;

import com.google.gson.annotations.SerializedName;

import interfaces.heweather.com.interfacesmodule.bean.basic.GridBasic;
import interfaces.heweather.com.interfacesmodule.bean.basic.Update;

import java.util.List;

/**
 * 格点天气
 */
public class GridForecast {
    @SerializedName(value = "basic", alternate = "a")
    private GridBasic basic;
    @SerializedName(value = "status", alternate = "c")
    private String status;
    @SerializedName(value = "update", alternate = "b")
    private Update update;
    /**
     * The alternates in this class (a, b, c, e) must each stay unique within it, or Gson rejects
     * the class when it builds its adapter.
     */
    @SerializedName(value = "grid_forecast", alternate = "e")
    private List<GridForecastBase> grid_forecast;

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

    public List<GridForecastBase> getGrid_forecast() {
        return grid_forecast;
    }

    public void setGrid_forecast(List<GridForecastBase> grid_forecast) {
        this.grid_forecast = grid_forecast;
    }
}
