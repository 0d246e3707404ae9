/*
 * Gson fills this holder from a current grid conditions response. Unlike the grid forecast and
 * hourly holders, grid_now holds a single GridNowBase object rather than a list.
 */
package interfaces.heweather.com.interfacesmodule.bean.grid.now;

import com.google.gson.annotations.SerializedName;

import interfaces.heweather.com.interfacesmodule.bean.basic.GridBasic;
import interfaces.heweather.com.interfacesmodule.bean.basic.Update;

/**
 * 格点实况
 */
public class GridNow {
    @SerializedName(value = "basic", alternate = "a")
    private GridBasic basic;
    /**
     * Status is kept as the raw string from the response; nothing here checks or interprets it
     * before callers read it.
     */
    @SerializedName(value = "status", alternate = "c")
    private String status;
    @SerializedName(value = "update", alternate = "b")
    private Update update;
    /**
     * The alternate "d" only has to be unique within this class, so GridMinute can use "d" for a
     * different field without conflict.
     */
    @SerializedName(value = "grid_now", alternate = "d")
    private GridNowBase grid_now;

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

    public GridNowBase getGrid_now() {
        return grid_now;
    }

    public void setGrid_now(GridNowBase grid_now) {
        this.grid_now = grid_now;
    }
}
