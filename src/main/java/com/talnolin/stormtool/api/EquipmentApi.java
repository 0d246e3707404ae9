/*
 * Declares the equipment endpoints as a Retrofit service. Each write call posts its request object
 * as a JSON body, and getList posts with no body. Each call returns an RxJava Observable of the
 * data that GsonResponseBodyConverter unwraps from the server's envelope.
 */
package com.talnolin.stormtool.api;

import com.talnolin.stormtool.network.RetrofitClient;
import com.talnolin.stormtool.request.AddEquipmentReq;
import com.talnolin.stormtool.request.EditEquipmentReq;
import com.talnolin.stormtool.request.RemoveEquipmentReq;
import com.talnolin.stormtool.request.RemoveMultiEquipmentReq;
import com.talnolin.stormtool.response.EquipmentListResp;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface EquipmentApi {
    /**
     * Builds a new proxy on every call from the shared Retrofit, so RetrofitClient.init must have
     * run first.
     */
    static EquipmentApi instance(){ return RetrofitClient.create(EquipmentApi.class); }

    @POST("v1/equipment/add")
    Observable<Object> add(@Body AddEquipmentReq addEquipmentReq);

    @POST("v1/equipment/edit")
    Observable<Object> edit(@Body EditEquipmentReq editEquipmentReq);

    @POST("v1/equipment/remove")
    Observable<Object> remove(@Body RemoveEquipmentReq removeEquipmentReq);

    @POST("v1/equipment/removeMulti")
    Observable<Object> removeMulti(@Body RemoveMultiEquipmentReq removeMultiEquipmentReq);

    @POST("v1/equipment/getList")
    Observable<EquipmentListResp> getList();

}
