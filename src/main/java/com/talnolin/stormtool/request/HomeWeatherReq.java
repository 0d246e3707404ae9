/*
 * Request body HomeFragment sends for the weather card: the device's last known position, today's
 * date as yyyy-MM-dd and the UTC offset. The answer arrives as a HomeWeatherBean.
 */
package com.talnolin.stormtool.request;

/**
 * timezone: the offset from UTC in hours, so that the times come back in local time.
 */
public class HomeWeatherReq {

    private double latitude;
    private double longitude;
    private String date;
    /**
     * A String, taken as given from DateUtil.getTimezoneOffsetHours.
     */
    private String timezone;

    public HomeWeatherReq(double latitude, double longitude, String date, String timezone) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.date = date;
        this.timezone = timezone;
    }
}
