/*
 * Shows an about screen that puts a fixed version string into its version label in init, and
 * launch opens it from any Activity.
 */
package com.talnolin.stormtool.mine

import android.app.Activity
import android.content.Intent
import android.widget.TextView

import com.talnolin.stormtool.R
import com.talnolin.stormtool.base.StormToolbarActivity

class AboutActivity : StormToolbarActivity() {

    companion object {
        fun launch(activity: Activity) {
            val intent = Intent(activity, AboutActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun init() {
        // The version text is a literal, so it must be edited here by hand.
        findViewById<TextView>(R.id.tv_about_version).text = "2.1.0"
    }

    override fun getLayoutId(): Int = R.layout.activity_about
}
