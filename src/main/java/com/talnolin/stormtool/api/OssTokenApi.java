/*
 * Declares the call that fetches temporary OSS credentials, which OssUploader.requestToken uses
 * before every upload.
 */
package com.talnolin.stormtool.api;

import com.talnolin.stormtool.network.RetrofitClient;
import com.talnolin.stormtool.response.OssTokenResponse;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface OssTokenApi {
    static OssTokenApi instance() {
        return RetrofitClient.create(OssTokenApi.class);
    }

    @POST("v1/utils/getOSSToken")
    Observable<OssTokenResponse> getOssToken();
}
