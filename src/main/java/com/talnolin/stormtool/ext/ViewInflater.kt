/*
 * Inflates a layout with this ViewGroup as the parent, so its layout params apply, and attaches it
 * only when asked.
 */
package com.talnolin.stormtool.ext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflate(@LayoutRes layout:Int,attachToRoot:Boolean = false):View{
    return LayoutInflater.from(this.context).inflate(layout,this,attachToRoot)
}
