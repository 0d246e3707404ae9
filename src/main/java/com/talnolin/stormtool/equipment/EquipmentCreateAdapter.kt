/*
 * Flattens grouped equipment lists into one scrolling list of checkable rows, each headed by a
 * category title where a new category begins. The grouped list given to the constructor is copied
 * once into a flat row list, and the grouped list itself is kept to decide each row's checked
 * state when it is bound. Tapping a checkbox posts an EquipmentCreateEvent on the default EventBus
 * with the row's category, its new checked state and the item. Any change to the grouped list is
 * left to the event's receiver, which can pass a new one back through setTotalList.
 */
package com.talnolin.stormtool.equipment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talnolin.stormtool.R
import com.talnolin.stormtool.bean.EquipmentBean
import com.talnolin.stormtool.bean.TotalEquipmentListBean
import com.talnolin.stormtool.ext.ViewUtils
import com.talnolin.stormtool.event.EquipmentCreateEvent
import com.talnolin.stormtool.util.FrescoImageLoader

import org.greenrobot.eventbus.EventBus

class EquipmentCreateAdapter (private var totalList:List<TotalEquipmentListBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Flat rows in group order, then in each group's own order; built once in populateList and not
     * rebuilt by setTotalList, so the row count and order stay fixed.
     */
    private var equipmentList = ArrayList<EquipmentBean>()
    private var lastCategory:String = ""


    init {
        populateList(totalList)
    }

    fun getTotalList(): List<TotalEquipmentListBean> {
        return totalList
    }

    /**
     * Replaces only the list used for the checked test; no notify call is made, so rows show the
     * new state when they are next bound.
     */
    fun setTotalList(totalList: List<TotalEquipmentListBean>){
        this.totalList = totalList
    }

    /**
     * Groups of 2 and 3 items give 5 rows, with the first group's items at positions 0 and 1.
     */
    private fun populateList(totalList: List<TotalEquipmentListBean>){
        this.totalList = totalList
        for (i in totalList.indices){
            equipmentList.addAll(totalList[i].singleTypeList)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EquipmentItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.header_equipment_create_list,parent,false))
    }

    override fun getItemCount(): Int {
        return equipmentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        holder.itemView.run {
            // Position 0 compares against "", so the first row gets a header unless its own
            // category is "".
            val equipmentCategory = if (position > 0) equipmentList[position - 1].category else ""
            // The category header is shown only where the category differs from the row above
            if (equipmentCategory != equipmentList[position].category){
                ViewUtils.show(findViewById(R.id.rl_equipment_create_title))
                findViewById<TextView>(R.id.tv_equipment_create_title).text = getCategoryName(equipmentList[position].category, context)
            }else{
                ViewUtils.hide(findViewById(R.id.rl_equipment_create_title))
            }
            ViewUtils.hide(findViewById(R.id.iv_equipment_item_delete))
            ViewUtils.show(findViewById(R.id.cb_equipment_item_choose))
            findViewById<TextView>(R.id.tv_equipment_item_name).text = equipmentList[position].title
            FrescoImageLoader.loadImage(findViewById(R.id.sdv_equipment_item_image),equipmentList[position].image)
            // The listener reads isChecked after the tap has toggled it, so the event carries the
            // new state; the isChecked assignment below does not fire this click listener, so
            // binding posts no event.
            findViewById<CheckBox>(R.id.cb_equipment_item_choose).setOnClickListener {
                EventBus.getDefault().post(EquipmentCreateEvent(equipmentList[position].category,findViewById<CheckBox>(R.id.cb_equipment_item_choose).isChecked, equipmentList[position]))
            }
            // Checked while the item is still in the kit: all at first, unchecked ones stay so
            findViewById<CheckBox>(R.id.cb_equipment_item_choose).isChecked = totalList.any { it.singleTypeList.contains(equipmentList[position]) }
        }
        lastCategory = equipmentList[position].category
    }

    /**
     * Unknown category keys give an empty title while the header row stays visible.
     */
    private fun getCategoryName(type: String,mContext: Context):String{
        return when(type){
            "camera" -> mContext.resources.getString(R.string.text_camera)
            "lens" -> mContext.resources.getString(R.string.text_lens)
            "light" -> mContext.resources.getString(R.string.text_light)
            "storage" -> mContext.resources.getString(R.string.text_storage)
            "tools" -> mContext.resources.getString(R.string.text_tools)
            "others" -> mContext.resources.getString(R.string.text_others)
            else -> ""
        }
    }


    /**
     * Holds no view references; each bind looks its views up by id on the item view.
     */
    class EquipmentItemViewHolder(view: View) : RecyclerView.ViewHolder(view){

    }
}
