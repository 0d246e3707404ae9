/*
 * Holds a sunrise and sunset response: the inherited Base fields plus a list of
 * SolarSunriseSunsetBase entries read from "sunrise_sunset" or "n". The getter returns the stored
 * list, or null when neither key is present.
 */
package interfaces.heweather.com.interfacesmodule.bean.solar;

import com.google.gson.annotations.SerializedName;

import interfaces.heweather.com.interfacesmodule.bean.Base;

import java.util.List;

/**
 * 日出日落
 */
public class SolarSunriseSunset extends Base {
    @SerializedName(value = "sunrise_sunset", alternate = "n")
    private List<SolarSunriseSunsetBase> sunrise_sunset;

    public List<SolarSunriseSunsetBase> getSunrise_sunset() {
        return sunrise_sunset;
    }

    public void setSunrise_sunset(List<SolarSunriseSunsetBase> sunrise_sunset) {
        this.sunrise_sunset = sunrise_sunset;
    }
}
