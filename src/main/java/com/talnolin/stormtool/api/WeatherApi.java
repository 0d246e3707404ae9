/*
 * Declares the home-screen weather call as a Retrofit service that posts a HomeWeatherReq and
 * emits the unwrapped HomeWeatherBean.
 */
package com.talnolin.stormtool.api;

import com.talnolin.stormtool.bean.HomeWeatherBean;
import com.talnolin.stormtool.network.RetrofitClient;
import com.talnolin.stormtool.request.HomeWeatherReq;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WeatherApi {
    static WeatherApi instance(){ return RetrofitClient.create(WeatherApi.class); }
    
    @POST("v1/utils/getMainWeather")
    Observable<HomeWeatherBean> getMainWeather(@Body HomeWeatherReq homeWeatherReq);
}
