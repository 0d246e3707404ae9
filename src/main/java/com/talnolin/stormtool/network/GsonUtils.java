/*
 * Holds one shared lenient Gson that GsonResponseBodyConverter uses to parse the envelope and
 * re-parse its data.
 */
package com.talnolin.stormtool.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {
    /**
     * Lenient mode accepts malformed JSON such as unquoted names or single quotes instead of
     * rejecting it.
     */
    private static Gson gson = new GsonBuilder().setLenient().create();
    public static String toJson(Object src){
        return gson.toJson(src);
    }
    
    public static <T> T fromJson(String json, TypeToken<T> typeToken){
        return gson.fromJson(json, typeToken.getType());
    }
}
