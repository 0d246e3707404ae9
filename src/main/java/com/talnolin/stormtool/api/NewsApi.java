/*
 * Declares the article list, like and unlike calls as a Retrofit service. Like and unlike send the
 * same LikeNewsReq body.
 */
package com.talnolin.stormtool.api;

import com.talnolin.stormtool.network.RetrofitClient;
import com.talnolin.stormtool.request.LikeNewsReq;
import com.talnolin.stormtool.request.NewsListRequest;
import com.talnolin.stormtool.response.NewsListResp;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NewsApi {
    static NewsApi instance(){ return RetrofitClient.create(NewsApi.class); }

    @POST("v1/article/like")
    Observable<Object> like(@Body LikeNewsReq likeNewsReq);

    /**
     * The list query goes in the JSON body, not in URL parameters.
     */
    @POST("v1/article/getList")
    Observable<NewsListResp> getList(@Body NewsListRequest newsListRequest);

    @POST("v1/article/unlike")
    Observable<Object> unlike(@Body LikeNewsReq likeNewsReq);

}
