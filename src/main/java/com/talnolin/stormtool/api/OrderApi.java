/*
 * Declares the payment order call as a Retrofit service whose Observable emits the unwrapped
 * CreateOrderResp data.
 */
package com.talnolin.stormtool.api;

import com.talnolin.stormtool.bean.CreateOrderReq;
import com.talnolin.stormtool.bean.CreateOrderResp;
import com.talnolin.stormtool.network.RetrofitClient;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OrderApi {
    static OrderApi instance() {
        return RetrofitClient.create(OrderApi.class);
    }

    @POST("v1/payment/createOrder")
    Observable<CreateOrderResp> createOrder(@Body CreateOrderReq createOrderReq);
}
