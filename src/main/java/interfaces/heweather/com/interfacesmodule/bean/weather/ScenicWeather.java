/*
 * Gson maps a scenic-spot weather response onto this holder. It holds the inherited Base fields,
 * one current-conditions NowBase and a list of daily ScenicForecastBase entries. It uses the same
 * keys and alternates ("g", "h") as Weather, but its daily list holds ScenicForecastBase instead
 * of ForecastBase.
 */
package interfaces.heweather.com.interfacesmodule.bean.weather;

import com.google.gson.annotations.SerializedName;

import interfaces.heweather.com.interfacesmodule.bean.Base;
import interfaces.heweather.com.interfacesmodule.bean.weather.forecast.ScenicForecastBase;
import interfaces.heweather.com.interfacesmodule.bean.weather.now.NowBase;

import java.util.List;

/**
 * 景点预报
 */
public class ScenicWeather extends Base {
    @SerializedName(value = "now", alternate = "g")
    private NowBase now;
    @SerializedName(value = "daily_forecast", alternate = "h")
    private List<ScenicForecastBase> daily_forecast;

    public NowBase getNow() {
        return now;
    }

    public void setNow(NowBase now) {
        this.now = now;
    }

    public List<ScenicForecastBase> getDaily_forecast() {
        return daily_forecast;
    }

    public void setDaily_forecast(List<ScenicForecastBase> daily_forecast) {
        this.daily_forecast = daily_forecast;
    }
}
