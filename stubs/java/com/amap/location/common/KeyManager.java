package com.amap.location.common;

import android.content.Context;

/**
 * STAND-IN for AMap's API key holder.
 */
public class KeyManager {

    private static String apiKey;

    public static void setApiKey(Context context, String key) {
        apiKey = key;
    }

    public static String getApiKey() {
        return apiKey;
    }
}
