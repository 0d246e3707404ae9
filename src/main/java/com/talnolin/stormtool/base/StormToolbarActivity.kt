/*
 * Inflates the shared toolbar layout, nests the subclass layout into its content frame and makes
 * the toolbar the action bar. It then calls init, so init can already find the subclass's views.
 */
package com.talnolin.stormtool.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import com.talnolin.stormtool.R

/**
 * A screen under a toolbar: the layout from getLayoutId() goes below it, then init() runs.
 * The toolbar has up to two image buttons on its right.
 */
abstract class StormToolbarActivity : BaseActivity() {

    abstract fun getLayoutId(): Int

    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_storm_toolbar)
        // attachToRoot is true, so the subclass's views are added straight into
        // fl_toolbar_content.
        layoutInflater.inflate(getLayoutId(), findViewById<ViewGroup>(R.id.fl_toolbar_content), true)
        setSupportActionBar(findViewById<Toolbar>(R.id.tb_storm_toolbar))
        init()
    }

    fun setToolbarImage(@DrawableRes res: Int, listener: View.OnClickListener) {
        showToolbarImage(findViewById(R.id.iv_toolbar_image), res, listener)
    }

    fun setToolbarImageSecond(@DrawableRes res: Int, listener: View.OnClickListener) {
        showToolbarImage(findViewById(R.id.iv_toolbar_image_second), res, listener)
    }

    /**
     * Only the second button can be hidden again, and showToolbarImage is the only place here that
     * makes either button visible.
     */
    fun hideToolbarImageSecond() {
        findViewById<ImageView>(R.id.iv_toolbar_image_second).visibility = View.GONE
    }

    private fun showToolbarImage(imageView: ImageView, @DrawableRes res: Int, listener: View.OnClickListener) {
        imageView.setImageResource(res)
        imageView.setOnClickListener(listener)
        imageView.visibility = View.VISIBLE
    }
}
