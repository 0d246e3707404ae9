/*
 * Holds the answer of the home weather request, which HomeFragment.showWeather reads. location
 * becomes the place label. now gives the condition text and temperature. forecast gives sunrise,
 * sunset, moonrise and moonset, which choose and fill the sun or moon arc.
 */
package com.talnolin.stormtool.bean;

import interfaces.heweather.com.interfacesmodule.bean.weather.forecast.ForecastBase;
import interfaces.heweather.com.interfacesmodule.bean.weather.now.NowBase;

/**
 * The home card's weather: the place, the weather now and today's sun and moon times.
 */
public class HomeWeatherBean {

    private String location;
    private NowBase now;
    private ForecastBase forecast;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public NowBase getNow() {
        return now;
    }

    public void setNow(NowBase now) {
        this.now = now;
    }

    public ForecastBase getForecast() {
        return forecast;
    }

    public void setForecast(ForecastBase forecast) {
        this.forecast = forecast;
    }
}
