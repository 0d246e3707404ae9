/*
 * Lays the categories' items end to end as one run of positions, and categoryIndexOf and itemAt
 * map a position back to its category and item. getHeaderId returns that category index, so the
 * sticky-header library draws one header per category. Check state lives in selectedIds, keyed by
 * equipment id, so it survives row recycling. This adapter never changes categoryList; deletion
 * goes through the API and is announced with RemoveEquipmentEvent.
 */
package com.talnolin.stormtool.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.EquipmentApi
import com.talnolin.stormtool.bean.EquipmentBean
import com.talnolin.stormtool.bean.TotalEquipmentListBean
import com.talnolin.stormtool.equipment.AddEquipmentListActivity
import com.talnolin.stormtool.event.EquipmentEvent
import com.talnolin.stormtool.event.RemoveEquipmentEvent
import com.talnolin.stormtool.request.EditEquipmentReq
import com.talnolin.stormtool.request.RemoveEquipmentReq
import com.talnolin.stormtool.util.FrescoImageLoader
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * The equipment of every category in one list, under a sticky header per category. A checkbox
 * selects an item (EquipmentEvent), a tap edits it; in the user's own list (mine) each item can
 * also be deleted (RemoveEquipmentEvent).
 */
class EquipmentListAdapter(
    private val activity: Activity,
    val categoryList: List<TotalEquipmentListBean>,
    private val mine: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so a new adapter shows nothing checked.
     */
    private val selectedIds = HashSet<Int>()

    private fun itemAt(position: Int): EquipmentBean {
        val category = categoryList[categoryIndexOf(position)]
        // The offset is the position minus the sizes of all earlier categories. Example: with
        // sizes [2, 3], position 3 falls in category 1 and has offset 3 - 2 = 1, the second item
        // of that category.
        return category.singleTypeList[position - categoryList.take(categoryIndexOf(position)).sumOf { it.singleTypeList.size }]
    }

    /**
     * The category that the row at this position belongs to; positions outside the list give the
     * nearest category.
     */
    fun categoryIndexOf(position: Int): Int {
        // end is the running total of rows up to and including the current category, and the first
        // category whose end exceeds the position holds it. Because forEachIndexed is inline,
        // return index leaves the whole function. Example: sizes [2, 0, 3] and position 2 give
        // ends 2, 2, 5, so the index is 2; the empty category is passed over.
        var end = 0
        categoryList.forEachIndexed { index, category ->
            end += category.singleTypeList.size
            if (position < end) return index
        }
        // A position past the end gives the last index, and an empty list gives 0.
        return (categoryList.size - 1).coerceAtLeast(0)
    }

    override fun getItemCount() = categoryList.sumOf { it.singleTypeList.size }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LayoutInflater.from(activity).inflate(R.layout.header_equipment_create_list, parent, false).holder()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = itemAt(position)
        val view = holder.itemView
        // Item rows reuse the create-list header layout, so its title bar is hidden on every bind.
        view.findViewById<View>(R.id.rl_equipment_create_title).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_equipment_item_name).text = item.title
        FrescoImageLoader.loadImage(view.findViewById(R.id.sdv_equipment_item_image), item.image)
        val choose = view.findViewById<CheckBox>(R.id.cb_equipment_item_choose)
        // The box is restored from selectedIds because a recycled view keeps the previous item's
        // check state.
        choose.isChecked = selectedIds.contains(item.id)
        choose.setOnClickListener {
            // On click, isChecked already holds the new state, which decides whether to add or
            // remove and is also the value posted.
            if (choose.isChecked) selectedIds.add(item.id) else selectedIds.remove(item.id)
            EventBus.getDefault().post(EquipmentEvent(item.category, choose.isChecked, item))
        }
        val delete = view.findViewById<View>(R.id.iv_equipment_item_delete)
        delete.visibility = if (mine) View.VISIBLE else View.GONE
        // The delete icon is shown only in the user's own list. The listener is set either way,
        // but a GONE view takes no clicks.
        delete.setOnClickListener { remove(item) }
        // The CheckBox handles its own clicks, so tapping the box toggles it without opening the
        // editor.
        view.setOnClickListener {
            AddEquipmentListActivity.launchInEditMode(activity, EditEquipmentReq(item.id, item.title, item.image, item.category))
        }
    }

    private fun remove(item: EquipmentBean) {
        // The request runs on the io scheduler and its result arrives on the main thread. An error
        // is only printed, and the event is posted only on success.
        EquipmentApi.instance().remove(RemoveEquipmentReq(item.id))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { it.printStackTrace() }, onNext = { EventBus.getDefault().post(RemoveEquipmentEvent()) })
    }

    /**
     * Headers are identified by category index, not by type key.
     */
    override fun getHeaderId(position: Int) = categoryIndexOf(position).toLong()

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        LayoutInflater.from(activity).inflate(R.layout.item_equipment_list_header, parent, false).holder()

    /**
     * An unknown type gives an empty header.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = categoryName(activity, categoryList[categoryIndexOf(position)].type)
    }
}
