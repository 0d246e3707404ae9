/*
 * Supplies Retrofit's body converters. Requests are serialized with the Gson given to create.
 * Responses go to GsonResponseBodyConverter, which parses with the lenient Gson in GsonUtils
 * instead of this factory's Gson.
 */
package com.talnolin.stormtool.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class GsonConverterFactory extends Converter.Factory {
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    /**
     * The no-argument form uses a default Gson, which is the one RetrofitClient installs.
     */
    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is looked up once per service-method parameter type and reused for each
        // request.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // The factory's gson field is not passed here; GsonResponseBodyConverter parses through
        // GsonUtils.
        return new GsonResponseBodyConverter<>(TypeToken.get(type));
    }
}
