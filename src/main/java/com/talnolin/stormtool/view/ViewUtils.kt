package com.talnolin.stormtool.view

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
