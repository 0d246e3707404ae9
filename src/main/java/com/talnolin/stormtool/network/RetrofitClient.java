/*
 * Holds the one Retrofit and OkHttp setup behind every service interface. init builds it, and each
 * service's instance() calls create to get a proxy from it. Every request passes through
 * AuthInterceptor and then the logging interceptor, with 10-second connect, read and write
 * timeouts.
 */
package com.talnolin.stormtool.network;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;

public class RetrofitClient {
    private static RetrofitClient instance;
    private Retrofit retrofit;
    private RetrofitClient(){
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        // OkHttp runs application interceptors in the order added, so logging would see the
        // headers AuthInterceptor set.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder()
                .addInterceptor(new AuthInterceptor())
                .addInterceptor(logging)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // Every service shares this one Retrofit, so all relative paths resolve against this base
        // URL. The system property stormtool.baseUrl points it at another server, such as the
        // backend stand-in on this machine.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("stormtool.baseUrl", "https://api.service.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(clientBuilder.build())
                .build();
    }
    
    /**
     * Each call builds a new client and replaces the old one; earlier service proxies keep the
     * Retrofit they were made from.
     */
    public static void init() {
        instance = new RetrofitClient();
    }
    
    /**
     * Throws NullPointerException if init has not run, since instance is only assigned there.
     */
    public static <T> T create(Class<T> service) {
        return instance.createService(service);
    }
    
    private <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
