/*
 * Publishes itself in instance, then sets up the network client, the saved session and Fresco, in
 * that order, before any activity runs.
 */
package com.talnolin.stormtool.base

import android.app.Application
import com.talnolin.stormtool.R
import com.talnolin.stormtool.network.RetrofitClient
import com.talnolin.stormtool.util.FrescoImageLoader
import com.talnolin.stormtool.util.SessionManager

class BaseApplication : Application() {

    companion object {
        /**
         * Set first in onCreate; ToastUtil and PreferenceHelper read it from Java as a static field.
         */
        lateinit var instance: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        // Reading instance before this assignment throws UninitializedPropertyAccessException.
        instance = this
        RetrofitClient.init()
        SessionManager.load()
        FrescoImageLoader.initFresco(this, R.drawable.ic_avatar_holder)
    }
}
