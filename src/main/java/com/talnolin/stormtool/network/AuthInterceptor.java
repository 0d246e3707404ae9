/*
 * Adds the same four headers to every outgoing request: an empty Uid, the session access token, a
 * fixed app version and the device type.
 */
package com.talnolin.stormtool.network;

import com.talnolin.stormtool.util.SessionManager;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/***
 * 每个网络接口调用前都自动添加需要的请求头
 */
public class AuthInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Starts empty so that a logged-out request still carries an Access-Token header.
        String token = "";
        if(SessionManager.isLoggedIn()){
            token = SessionManager.getToken().getAccessToken();
        }
    
        Request.Builder builder = chain.request().newBuilder();
        // header replaces any existing value of the same name rather than adding a second one.
        builder.header("Uid", "")
                .header("Access-Token", token == null ?  "" : token)
                .header("APP-VERSION", "2.1.0")
                .header("DEVICE-TYPE", "Android");
        return chain.proceed(builder.build());
    }
}
