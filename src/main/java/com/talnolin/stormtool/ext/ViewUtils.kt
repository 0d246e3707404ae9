package com.talnolin.stormtool.ext

import android.view.View

fun View.gone() {
    this.visibility = View.GONE
}

fun View.show() {
    this.visibility = View.VISIBLE
}

/**
 * Unlike gone(), INVISIBLE keeps the view's space in the layout.
 */
fun View.hide() {
    this.visibility = View.INVISIBLE
}

/**
 * The same helpers for callers that pass the view in.
 */
object ViewUtils {

    fun show(v: View) = v.show()

    fun hide(v: View) = v.hide()

    /**
     * Fades the view out, then leaves it INVISIBLE.
     */
    fun fadeOut(v: View) {
        v.animate().alpha(0f).withEndAction {
            v.hide()
            v.alpha = 1f
        }.start()
    }
}
