package com.talnolin.stormtool.view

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
