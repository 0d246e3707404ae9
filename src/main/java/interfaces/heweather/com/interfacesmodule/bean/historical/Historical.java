/*
 * Gson maps a historical weather response onto this holder. It holds Basic location data, a status
 * string, one HistoricalDaily summary and a list of HistoricalHourly entries. Unlike the grid
 * holders, it uses Basic rather than GridBasic and has no update field.
 */
package interfaces.heweather.com.interfacesmodule.bean.historical;

import com.google.gson.annotations.SerializedName;

import interfaces.heweather.com.interfacesmodule.bean.basic.Basic;

import java.util.List;

/**
 * 历史天气预报
 */
public class Historical {
    @SerializedName(value = "basic", alternate = "a")
    private Basic basic;
    @SerializedName(value = "status", alternate = "c")
    private String status;
    /**
     * The alternates here do not follow field order: daily_weather takes "b" and hourly_weather
     * takes "d". Each key must stay unique within the class.
     */
    @SerializedName(value = "daily_weather", alternate = "b")
    private HistoricalDaily daily_weather;
    @SerializedName(value = "hourly_weather", alternate = "d")
    private List<HistoricalHourly> hourly_weather;

    public Basic getBasic() {
        return basic;
    }

    public void setBasic(Basic basic) {
        this.basic = basic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public HistoricalDaily getDaily_weather() {
        return daily_weather;
    }

    public void setDaily_weather(HistoricalDaily daily_weather) {
        this.daily_weather = daily_weather;
    }

    public List<HistoricalHourly> getHourly_weather() {
        return hourly_weather;
    }

    public void setHourly_weather(List<HistoricalHourly> hourly_weather) {
        this.hourly_weather = hourly_weather;
    }
}
