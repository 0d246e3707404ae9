/*
 * Gson deserializes a full weather response into this holder. It holds the inherited Base fields,
 * current conditions, daily and hourly forecasts, and two lifestyle lists. Each field is read from
 * its full key or a one-letter alternate from g through k, and serializing writes the full key.
 * Any section absent from the response is left null, so callers should check each getter's result
 * before use.
 */
package interfaces.heweather.com.interfacesmodule.bean.weather;

import com.google.gson.annotations.SerializedName;

import interfaces.heweather.com.interfacesmodule.bean.Base;
import interfaces.heweather.com.interfacesmodule.bean.weather.forecast.ForecastBase;
import interfaces.heweather.com.interfacesmodule.bean.weather.hourly.HourlyBase;
import interfaces.heweather.com.interfacesmodule.bean.weather.lifestyle.LifestyleBase;
import interfaces.heweather.com.interfacesmodule.bean.weather.lifestyle.LifestyleForecastBase;
import interfaces.heweather.com.interfacesmodule.bean.weather.now.NowBase;

import java.util.List;

/**
 * 天气
 */
public class Weather extends Base {
    @SerializedName(value = "now", alternate = "g")
    private NowBase now;
    @SerializedName(value = "daily_forecast", alternate = "h")
    private List<ForecastBase> daily_forecast;
    @SerializedName(value = "hourly", alternate = "i")
    private List<HourlyBase> hourly;
    /**
     * lifestyle and lifestyle_forecast are separate lists with different element types. Their keys
     * "j" and "k" must not clash with each other or with any key declared in Base, or Gson rejects
     * the class.
     */
    @SerializedName(value = "lifestyle", alternate = "j")
    private List<LifestyleBase> lifestyle;
    @SerializedName(value = "lifestyle_forecast", alternate = "k")
    private List<LifestyleForecastBase> lifestyle_forecast;


    public List<LifestyleForecastBase> getLifestyle_forecast() {
        return lifestyle_forecast;
    }

    public void setLifestyle_forecast(List<LifestyleForecastBase> lifestyle_forecast) {
        this.lifestyle_forecast = lifestyle_forecast;
    }

    public NowBase getNow() {
        return now;
    }

    public void setNow(NowBase now) {
        this.now = now;
    }

    public List<ForecastBase> getDaily_forecast() {
        return daily_forecast;
    }

    public void setDaily_forecast(List<ForecastBase> daily_forecast) {
        this.daily_forecast = daily_forecast;
    }

    public List<LifestyleBase> getLifestyle() {
        return lifestyle;
    }

    public void setLifestyle(List<LifestyleBase> lifestyle) {
        this.lifestyle = lifestyle;
    }

    public List<HourlyBase> getHourly() {
        return hourly;
    }

    public void setHourly(List<HourlyBase> hourly) {
        this.hourly = hourly;
    }
}
