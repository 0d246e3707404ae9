/*
 * Declares the account calls as a Retrofit service: registration, login, auto-login, code
 * requests, password reset, mail binding, profile read and update, and the version check. Every
 * call is a POST. Typed responses are unwrapped from the server envelope by
 * GsonResponseBodyConverter, and the Object-typed ones only signal success or failure.
 */
package com.talnolin.stormtool.api;

import com.talnolin.stormtool.bean.BindMailReq;
import com.talnolin.stormtool.bean.UserBean;
import com.talnolin.stormtool.network.RetrofitClient;
import com.talnolin.stormtool.request.AutoLoginReq;
import com.talnolin.stormtool.request.CheckUpdateReq;
import com.talnolin.stormtool.request.ForgetPwdReq;
import com.talnolin.stormtool.request.UserGetCodeReq;
import com.talnolin.stormtool.request.UserSignInReq;
import com.talnolin.stormtool.request.UserSignUpReq;
import com.talnolin.stormtool.response.AutoLoginResp;
import com.talnolin.stormtool.response.UpdateResp;
import com.talnolin.stormtool.response.UserSignInResp;
import com.talnolin.stormtool.response.UserSignUpResp;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserApi {
    static UserApi instance(){
        return RetrofitClient.create(UserApi.class);
    }

    @POST("v1/user/bindMail")
    Observable<Object> bindMail(@Body BindMailReq bindMailRequest);

    @POST("v1/user/autologin")
    Observable<AutoLoginResp> autoLogin(@Body AutoLoginReq autoLoginReq);

    /**
     * The one Single in these services: it emits one value or an error and has no separate
     * completion.
     */
    @POST("v1/utils/getLatestVersion")
    Single<UpdateResp> getLatestVersion(@Body CheckUpdateReq checkUpdateRequest);

    @POST("v1/user/resetPassword")
    Observable<Object> resetPassword(@Body ForgetPwdReq forgetPwdReq);

    @POST("v1/user/getCode")
    Observable<Object> getCode(@Body UserGetCodeReq userGetCodeReq);

    @POST("v1/user/login")
    Observable<UserSignInResp> login(@Body UserSignInReq loginRequest);

    @POST("v1/user/register")
    Observable<UserSignUpResp> register(@Body UserSignUpReq registerRequest);

    /**
     * Gson writes each map entry as a JSON key, so only the fields put into the map are sent.
     */
    @POST("v1/user/update")
    Observable<Object> updateUser(@Body Map<String, Object> updateRequest);

    /**
     * Sends no body; the only per-user data in the request is the Access-Token header added by
     * AuthInterceptor.
     */
    @POST("v1/user/get")
    Observable<UserBean> getUser();    
}
