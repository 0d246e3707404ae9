/*
 * RecyclerView adapter for the category column. Each row shows categoryName's label on white when
 * its bean is selected and on gray otherwise. The adapter only reads isSelected, so highlighting
 * follows whatever the beans hold at bind time. View.holder and categoryName are shared with
 * EquipmentListAdapter.
 */
package com.talnolin.stormtool.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnolin.stormtool.R
import com.talnolin.stormtool.bean.TotalEquipmentListBean

/**
 * The category column beside the equipment list; the selected category is highlighted and a tap
 * reports its position.
 */
class EquipmentCategoryAdapter(private val context: Context, private val list: List<TotalEquipmentListBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Stays null until set, and clicks are ignored until then.
     */
    private var listener: OnItemClickListener? = null

    fun setOnCategoryClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_equipment_category, parent, false)
        return view.holder()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val name = holder.itemView.findViewById<TextView>(R.id.tv_equipment_category_name)
        // A null or unknown type gives an empty label.
        name.text = categoryName(context, list[position].type)
        name.setBackgroundColor(context.resources.getColor(if (list[position].isSelected) R.color.white else R.color.homeGray))
        // adapterPosition is read at click time, so a row moved since binding reports its current
        // place. It can be RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.adapterPosition) }
    }

    override fun getItemCount() = list.size
}

/**
 * The label of an equipment category key; unknown keys give "".
 */
fun categoryName(context: Context, type: String?): String = when (type) {
    "lens" -> context.getString(R.string.text_lens)
    "camera" -> context.getString(R.string.text_camera)
    "light" -> context.getString(R.string.text_light)
    "storage" -> context.getString(R.string.text_storage)
    "tools" -> context.getString(R.string.text_tools)
    "others" -> context.getString(R.string.text_others)
    else -> ""
}

/**
 * Wraps the view in an anonymous ViewHolder that holds no view references, so both adapters look
 * up child views by id on every bind.
 */
internal fun View.holder() = object : RecyclerView.ViewHolder(this) {}
