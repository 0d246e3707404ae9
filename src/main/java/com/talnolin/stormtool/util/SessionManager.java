/*
 * Keeps the signed-in user and token in static fields, mirrored as JSON strings in the default
 * preferences. load() reads both back and creates the Gson instance that the setters use, so it
 * has to run before setUser or setToken. A session counts as logged in only while both fields are
 * set.
 */
package com.talnolin.stormtool.util;

import com.google.gson.Gson;
import com.talnolin.stormtool.Constants;
import com.talnolin.stormtool.bean.TokenBean;
import com.talnolin.stormtool.bean.UserBean;

/**
 * 统一管理用户的Token及相关信息
 */
public class SessionManager {

    private static UserBean user;

    private static TokenBean token;

    private static Gson gson;

    public static void load(){
        gson = new Gson();
        token = gson.fromJson(PreferenceHelper.getString(Constants.SP_USER_TOKEN),TokenBean.class);
        user = gson.fromJson(PreferenceHelper.getString(Constants.SP_USER_INFO),UserBean.class);
    }

    public static void setUser(UserBean newUser){
        user = newUser;
        PreferenceHelper.putString(Constants.SP_USER_INFO,gson.toJson(newUser));
    }

    public static void setToken(TokenBean newToken){
        token = newToken;
        PreferenceHelper.putString(Constants.SP_USER_TOKEN,gson.toJson(newToken));
    }

    public static UserBean getUser() {
        return user;
    }


    public static TokenBean getToken() {
        return token;
    }

    /**
     * PreferenceHelper.clear wipes every key in the default preferences, not only the two session
     * entries.
     */
    public static void clear(){
        user = null;
        token = null;
        PreferenceHelper.clear();
    }

    public static boolean isLoggedIn() {
        return user != null && token != null;
    }
}
