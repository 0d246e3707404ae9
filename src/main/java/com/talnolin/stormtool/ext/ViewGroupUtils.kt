/*
 * Visibility helpers for ViewGroup: gone, show and hide set GONE, VISIBLE and INVISIBLE. The
 * ViewGroupUtils object offers show and hide to Java callers. Its hide maps to gone(), not to the
 * INVISIBLE hide().
 */
package com.talnolin.stormtool.ext

import android.view.View
import android.view.ViewGroup

/**
 * Chosen over the View overloads when the receiver is a ViewGroup.
 */
fun ViewGroup.gone() {
    this.visibility = View.GONE
}

fun ViewGroup.show() {
    this.visibility = View.VISIBLE
}

fun ViewGroup.hide() {
    this.visibility = View.INVISIBLE
}

/**
 * hide() takes the group out of the layout (GONE); callers test visibility == View.GONE.
 */
object ViewGroupUtils {

    fun show(v: ViewGroup) = v.show()

    fun hide(v: ViewGroup) = v.gone()
}
