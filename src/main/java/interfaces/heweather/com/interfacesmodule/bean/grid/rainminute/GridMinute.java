/*
 * Gson deserializes a minute-level grid precipitation response into this holder. It holds the
 * basic, status and update parts, one GridMinuteForecast, a list of GridMinutePcpn5m entries and
 * one GridMinutePcpnType. Each field is read from its full key or a single-letter alternate, and a
 * key absent from the response leaves its field null.
 */
package interfaces.heweather.com.interfacesmodule.bean.grid.rainminute;

import com.google.gson.annotations.SerializedName;

import interfaces.heweather.com.interfacesmodule.bean.basic.GridBasic;
import interfaces.heweather.com.interfacesmodule.bean.basic.Update;

import java.util.List;

/**
 * 格点分钟降水
 */
public class GridMinute {
    @SerializedName(value = "basic", alternate = "a")
    private GridBasic basic;
    @SerializedName(value = "status", alternate = "c")
    private String status;
    @SerializedName(value = "update", alternate = "b")
    private Update update;
    /**
     * The alternate "d" is also used in GridNow. That is allowed because Gson checks key clashes
     * only within one class and its superclasses.
     */
    @SerializedName(value = "grid_minute_forecast", alternate = "d")
    private GridMinuteForecast grid_minute_forecast;
    /**
     * pcpn_5m is the only list in this class, and its getter hands back the stored list, not a
     * copy.
     */
    @SerializedName(value = "pcpn_5m", alternate = "e")
    private List<GridMinutePcpn5m> pcpn_5m;
    /**
     * The JSON key pcpn_type maps to a nested object here, and that object holds its own pcpn_type
     * string field.
     */
    @SerializedName(value = "pcpn_type", alternate = "f")
    private GridMinutePcpnType pcpn_type;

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

    public GridMinuteForecast getGrid_minute_forecast() {
        return grid_minute_forecast;
    }

    public void setGrid_minute_forecast(GridMinuteForecast grid_minute_forecast) {
        this.grid_minute_forecast = grid_minute_forecast;
    }

    public List<GridMinutePcpn5m> getPcpn_5m() {
        return pcpn_5m;
    }

    public void setPcpn_5m(List<GridMinutePcpn5m> pcpn_5m) {
        this.pcpn_5m = pcpn_5m;
    }

    public GridMinutePcpnType getPcpn_type() {
        return pcpn_type;
    }

    public void setPcpn_type(GridMinutePcpnType pcpn_type) {
        this.pcpn_type = pcpn_type;
    }
}
