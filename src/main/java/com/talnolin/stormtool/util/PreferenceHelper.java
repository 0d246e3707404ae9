/*
 * Reads and writes string, float, long, int and boolean values in the app's default
 * SharedPreferences, and can empty it with clear. Most methods reach the preferences through the
 * BaseApplication singleton, so that instance must exist before they run; getFloat, getLong and
 * putFloat take a Context instead. Every writer commits at once and returns the commit result, or
 * false when it wrote nothing. When no preferences object comes back, readers return their
 * default, or null in the case of getString.
 */
package com.talnolin.stormtool.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talnolin.stormtool.base.BaseApplication;

public class PreferenceHelper {


    /**
     * 根据key拿到String型数据
     */
    public static String getString(String key) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.instance.getApplicationContext());
        if (sharedPreferences != null) {
            // A key that was never stored gives an empty string, not null; null comes back only
            // when no preferences object is found.
            return sharedPreferences.getString(key, "");
        } else {
            return null;
        }
    }

    /**
     * 存取String型数据
     */
    public static boolean putString(String key, String value) {
        boolean result = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance.getApplicationContext());
        // A null or empty key writes nothing and returns false; a null value is passed on to the
        // editor, which treats it as removing the key.
        if (sharedPreferences != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // commit() writes on the calling thread and returns whether the write reached storage,
            // so the caller waits for the disk.
            result = editor.commit();
        }
        return result;
    }

    /**
     * 根据key拿到float型数据
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        // The caller's Context is used instead of BaseApplication; any Context of the app resolves
        // to the same default preferences file.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return (sharedPreferences != null) ? sharedPreferences.getFloat(key, defaultValue) : defaultValue;
    }

    /**
     * 存取Float型数据
     */
    public static boolean putFloat(Context context, String key, float value) {
        boolean result = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 根据key拿到long型数据
     */
    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reading a key that was stored under another type makes SharedPreferences throw
        // ClassCastException instead of returning the default.
        return (sharedPreferences != null) ? sharedPreferences.getLong(key, defaultValue) : defaultValue;
    }

    /**
     * 存取long型数据
     */
    public static boolean putLong(String key, long value) {
        boolean result = false;
        // The application object itself is passed here, not its getApplicationContext(); both lead
        // to the same default preferences.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 根据key拿到int型数据
     */
    public static int getInt(String key, int defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.instance.getApplicationContext());
        return (sharedPreferences != null) ? sharedPreferences.getInt(key, defaultValue) : defaultValue;
    }

    /**
     * 存取int型数据
     */
    public static boolean putInt(String key, int value) {
        boolean result = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance.getApplicationContext());
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 根据key拿到boolean型数据
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.instance.getApplicationContext());
        return (sharedPreferences != null) ? sharedPreferences.getBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * 存取boolean型数据
     */
    public static boolean putBoolean(String key, boolean value) {
        boolean result = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance.getApplicationContext());
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * clear
     */
    public static boolean clear() {
        boolean result = false;
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.instance.getApplicationContext());
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Removes every key in the default preferences, including the session entries that
            // SessionManager stores there.
            editor.clear();
            result = editor.commit();
        }
        return result;
    }


}
