/*
 * Renders the add row of the custom LUT list for a MultiType adapter: a LutListAddData item maps
 * to a view inflated from item_lut_add_binder. The tap does no work itself. It posts a
 * LutAddItemEvent on the default EventBus, and the registered subscriber handles it.
 */
package com.talnolin.stormtool.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talnolin.stormtool.R
import com.talnolin.stormtool.binder.binderdata.LutListAddData
import com.talnolin.stormtool.event.LutAddItemEvent
import org.greenrobot.eventbus.EventBus

/**
 * The last row of the custom LUT list: a tap asks for a .cube file to add (LutAddItemEvent).
 */
class LutListAddBinder : ItemViewBinder<LutListAddData, LutListAddBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return ViewHolder(inflater.inflate(R.layout.item_lut_add_binder, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LutListAddData) {
        // The item carries no data, so binding only sets the listener. Each rebind replaces the
        // listener set before.
        holder.itemView.setOnClickListener { EventBus.getDefault().post(LutAddItemEvent()) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
