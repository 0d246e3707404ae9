/*
 * Lets the user adjust equipment groups before previewing them. The groups come in through the
 * Intent and are shown in a RecyclerView. While the screen is between onStart and onStop, EventBus
 * events add or remove single items. The create button then packs the groups and three trimmed
 * text fields into one preview bean for the preview screen.
 */
package com.talnolin.stormtool.equipment

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.analytics.AnalyticsManager
import com.talnolin.stormtool.base.StormToolbarActivity
import com.talnolin.stormtool.bean.EquipmentPreviewBean
import com.talnolin.stormtool.bean.TotalEquipmentListBean
import com.talnolin.stormtool.event.EquipmentCreateEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EquipmentListCreateActivity : StormToolbarActivity() {
    companion object {
        /**
         * The list travels as a Serializable extra, and init reads it back under the same key.
         */
        fun launch(activity: Activity, createList: ArrayList<TotalEquipmentListBean>) {
            val intent = Intent(activity, EquipmentListCreateActivity::class.java)
            intent.putExtra(Constants.INTENT_EQUIPMENT_PREVIEW, createList)
            activity.startActivity(intent)
        }

    }

    private var mCreateLayoutManager: LinearLayoutManager? = null
    private lateinit var equipmentCreateAdapter: EquipmentCreateAdapter
    private lateinit var dataList: ArrayList<TotalEquipmentListBean>
    private var previewData = EquipmentPreviewBean()

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means add and delete events reach this
        // screen only while it is started. The subscriber is not sticky, so events posted while it
        // is stopped are never replayed.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEquipmentEvent(event: EquipmentCreateEvent) {
        when (event.isAdd) {
            true -> doAddSelectList(event)
            false -> doDeleteSelectList(event)
        }

    }

    /**
     * Appends the item to every group whose type matches. If no group matches, a new group holding
     * just that item is added at the end. For example, with groups A and B, an add of type C
     * yields a third group holding that one item.
     */
    private fun doAddSelectList(event: EquipmentCreateEvent) {
        // true once a group of the event's type already exists
        var addNewList = false
        dataList.forEach {
            if (it.type == event.type) {
                it.singleTypeList.add(event.equipmentBean)
                addNewList = true
            }
        }
        if (!addNewList) {
            dataList.add(
                TotalEquipmentListBean(
                    event.type,
                    arrayListOf(event.equipmentBean)
                )
            )
        }
    }

    /**
     * Removes the item from each group of its type, then drops any group left empty. Deleting the
     * only item of type A therefore removes the A group as well.
     */
    private fun doDeleteSelectList(event: EquipmentCreateEvent) {
        if (dataList.isEmpty()) return
        dataList.forEach {
            if (it.type == event.type) {
                it.singleTypeList.remove(event.equipmentBean)
            }
        }
        // drop groups that no longer hold any equipment
        dataList.removeAll { it.singleTypeList.isEmpty() }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_equipment_list_create
    }

    override fun init() {
        // The cast assumes launch supplied the extra; if it is missing, the null value fails the
        // cast.
        dataList = intent.getSerializableExtra(Constants.INTENT_EQUIPMENT_PREVIEW) as ArrayList<TotalEquipmentListBean>
        initList()
        findViewById<Button>(R.id.btn_do_create_equipment).setOnClickListener {
            // previewData is a single bean refilled on every click. It holds this same list object
            // rather than a copy of it.
            previewData.dataList = dataList
            previewData.content = findViewById<EditText>(R.id.et_equipment_create_content).text.toString().trim()
            previewData.location = findViewById<EditText>(R.id.et_equipment_create_location).text.toString().trim()
            previewData.time = findViewById<EditText>(R.id.et_equipment_create_time).text.toString().trim()
            AnalyticsManager.getInstance().trackEvent(Constants.ACTION_PREVIEW_EQUIPMENT_EVENT)
            EquipmentListPreviewActivity.launch(this,previewData)
        }
    }

    private fun initList() {
        mCreateLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_equipment_create_equipments).layoutManager = mCreateLayoutManager
        equipmentCreateAdapter = EquipmentCreateAdapter(dataList)
        findViewById<RecyclerView>(R.id.rv_equipment_create_equipments).adapter = equipmentCreateAdapter
    }
}
