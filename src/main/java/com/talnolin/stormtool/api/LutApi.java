/*
 * Declares the LUT catalogue, download, permission and order calls as a Retrofit service returning
 * RxJava Observables.
 */
package com.talnolin.stormtool.api;

import com.talnolin.stormtool.bean.LutListReq;
import com.talnolin.stormtool.bean.LutListResp;
import com.talnolin.stormtool.bean.LutPermissionResp;
import com.talnolin.stormtool.network.RetrofitClient;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LutApi {
    static LutApi instance() {
        return RetrofitClient.create(LutApi.class);
    }

    @POST("v1/items/luts/list")
    Observable<LutListResp> listLuts(
        @Body LutListReq listLutReq
    );

    @GET
    Observable<ResponseBody> downloadLut(@Url String downloadUrl);


    @POST("v1/items/luts/permission")
    Observable<LutPermissionResp> getPermission();

    /**
     * Posts to the same path as OrderApi.createOrder but with no body, and reads the data as a
     * LutPermissionResp.
     */
    @POST("v1/payment/createOrder")
    Observable<LutPermissionResp> createOrder();
}
