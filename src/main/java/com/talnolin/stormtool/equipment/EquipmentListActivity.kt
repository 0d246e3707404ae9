/*
 * Shows equipment grouped by category in two linked lists: tapping an entry in the category list
 * scrolls the equipment list to that group's first item, and scrolling the equipment list selects
 * the category of its first fully visible item. loadData fetches the data once through
 * EquipmentApi, and only its response callback builds the layout managers and adapters, so those
 * fields stay uninitialized until then. EquipmentEvent messages, received between onStart and
 * onStop, add or remove items in selectList, grouped by type. selectList drives the preview button
 * and the multi-delete request. A delete, a RemoveEquipmentEvent or an OK activity result each
 * call recreate() to reload everything.
 */
package com.talnolin.stormtool.equipment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.adapter.EquipmentCategoryAdapter
import com.talnolin.stormtool.adapter.EquipmentListAdapter
import com.talnolin.stormtool.analytics.AnalyticsManager
import com.talnolin.stormtool.api.EquipmentApi
import com.talnolin.stormtool.base.StormToolbarActivity
import com.talnolin.stormtool.bean.TotalEquipmentListBean
import com.talnolin.stormtool.event.EquipmentEvent
import com.talnolin.stormtool.event.RemoveEquipmentEvent
import com.talnolin.stormtool.mine.LoginActivity
import com.talnolin.stormtool.request.RemoveMultiEquipmentReq
import com.talnolin.stormtool.response.EquipmentListResp
import com.talnolin.stormtool.util.SessionManager
import com.talnolin.stormtool.util.ToastUtil
import com.talnolin.stormtool.ext.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 装备列表
 */
class EquipmentListActivity : StormToolbarActivity(), EquipmentCategoryAdapter.OnItemClickListener {

    companion object {

        /**
         * Starts the list without the preview extra, so init reads mine as false and the delete
         * button is shown.
         */
        fun launch(activity: Activity) {
            val intent = Intent(activity, EquipmentListActivity::class.java)
            activity.startActivity(intent)
        }

        /**
         * When mine is true the multi-delete toolbar button is not set up, and the flag is passed
         * on to EquipmentListAdapter.
         */
        fun launchByMine(activity: Activity, mine: Boolean) {
            val intent = Intent(activity, EquipmentListActivity::class.java)
            intent.putExtra(Constants.INTENT_EQUIPMENT_PREVIEW, mine)
            activity.startActivity(intent)
        }
    }


    /**
     * Flat adapter position of the item the list should bring to the top; set by scrollToCategory
     * and read by the scroll callback while needMove is true.
     */
    private var movePosition = 0

    private lateinit var equipmentsLayoutManager: LinearLayoutManager
    private lateinit var categoryLayoutManager: LinearLayoutManager

    /**
     * True between a category tap and the next scroll callback; while set, that callback does not
     * recompute the selected category from the scroll position.
     */
    private var isChangeByCategoryClick = false

    private var mine = false
    override fun getLayoutId(): Int = R.layout.activity_equipment_list

    private lateinit var recyclerviewCategory: RecyclerView
    private lateinit var recyclerviewEquipments: RecyclerView

    /**
     * One list instance shared by both adapters; updateSelectedCategory changes the selected flags
     * on its elements in place.
     */
    private lateinit var categoryList: ArrayList<TotalEquipmentListBean>

    private lateinit var categoryAdapter: EquipmentCategoryAdapter
    private lateinit var equipmentListAdapter: EquipmentListAdapter

    /**
     * 当前选中的分类位置
     */
    private var oldSelectedPosition = 0

    override fun init() {
        AnalyticsManager.getInstance().trackEvent(Constants.TOOL_EQUIPMENT_EVENT)
        mine = intent.getBooleanExtra(Constants.INTENT_EQUIPMENT_PREVIEW, false)
        recyclerviewCategory = findViewById<RecyclerView>(R.id.rv_equipment_list_category)
        recyclerviewEquipments = findViewById<RecyclerView>(R.id.rv_equipment_list_equipments)
        // Multi-delete is offered only outside the mine mode.
        if (!mine) {
            setToolbarImageSecond(R.drawable.ic_equipment_delete, View.OnClickListener {
                val alertDialog = AlertDialog.Builder(this)
                        .setMessage(R.string.text_confirm_multi_delete)
                        .setPositiveButton(R.string.text_confirm) { dialog, _ ->
                            if (!selectList.isEmpty()) {
                                // Flattens every selected group into one id list for a single
                                // request; for example, groups holding 2 and 1 items give 3 ids.
                                val ids = ArrayList<Int>()
                                for (totalEquipmentListBean in selectList) {
                                    val list = totalEquipmentListBean.singleTypeList
                                    for (equipmentBean in list) {
                                        ids.add(equipmentBean.id)
                                    }
                                }
                                // On success the activity is recreated, which reloads the list and
                                // starts again with an empty selectList; on failure only a toast
                                // is shown.
                                EquipmentApi.instance().removeMulti(RemoveMultiEquipmentReq(ids))
                                        .subscribeOn(Schedulers.io())
                                        .unsubscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeBy(onError = { it.printStackTrace(); ToastUtil.showToast(it.message) },
                                                onNext = {
                                                    recreate()
                                                })
                                        .addTo(disposables)

                            }
                            // The dialog closes as soon as the request starts, whatever its
                            // outcome; with nothing selected the confirm button only closes it.
                            dialog.dismiss()
                        }
                        .setNegativeButton(R.string.text_cancel) { dialog, _ -> dialog.dismiss() }
                        .create()
                alertDialog.show()
            })
        }
        setToolbarImage(R.drawable.ic_create_equipment, View.OnClickListener {
            // Creating equipment requires a session; without one the login screen opens instead.
            if (SessionManager.isLoggedIn()) {
                AddEquipmentListActivity.launch(this)
            } else {
                LoginActivity.launch(this)
            }
        })

        // The preview button stays hidden until onEquipmentEvent finds a non-empty selection.
        ViewUtils.hide(findViewById(R.id.iv_do_equipment_preview));
        findViewById<ImageView>(R.id.iv_do_equipment_preview).setOnClickListener {
            EquipmentListCreateActivity.launch(this, selectList)
        }
        // Runs last because initRecyclerViews, called from its response, uses the views found
        // above.
        loadData()
    }

    override fun onItemClick(position: Int) {
        // Selects the tapped category right away instead of waiting for the scroll to report it.
        updateSelectedCategory(position)
        // Set before the scroll, which may run the scroll callback at once, so that callback keeps
        // the tapped category selected instead of recomputing it from the list; it clears the flag.
        isChangeByCategoryClick = true
        scrollToCategory(position)
    }

    /**
     * Runs once per load, from the loadData response, after categoryList has been filled.
     */
    private fun initRecyclerViews() {
        equipmentsLayoutManager = LinearLayoutManager(this)
        categoryLayoutManager = LinearLayoutManager(this)

        recyclerviewCategory.layoutManager = categoryLayoutManager
        recyclerviewEquipments.layoutManager = equipmentsLayoutManager

        categoryAdapter = EquipmentCategoryAdapter(this, categoryList)
        categoryAdapter.setOnCategoryClickListener(this)
        recyclerviewCategory.adapter = categoryAdapter

        equipmentListAdapter = EquipmentListAdapter(this, categoryList, mine)
        recyclerviewEquipments.adapter = equipmentListAdapter

        // The sticky headers come from the same adapter that supplies the equipment rows.
        val headersDecor = StickyRecyclerHeadersDecoration(equipmentListAdapter)
        recyclerviewEquipments.addItemDecoration(headersDecor)

        // Both branches hold the same scroll logic, one per listener API, so a change to one must
        // be made to the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerviewEquipments.setOnScrollChangeListener { _, _, _, _, _ ->

                // 目标项原先不在可见范围内时，滚动到位后再把它移到顶部
                if (needMove) {
                    needMove = false
                    // The target's child index is its adapter position minus the first visible
                    // position; outside 0 until childCount it has no attached view, so no
                    // adjustment is made.
                    val n = movePosition - equipmentsLayoutManager.findFirstVisibleItemPosition()
                    if (n in 0 until recyclerviewEquipments.childCount) {
                        // Puts the target 28dp below the list's top edge; with the view at 400px
                        // and density 2, dip2px gives 56 and the list scrolls by 344.
                        val top = recyclerviewEquipments.getChildAt(n).top - dip2px(this, 28f)
                        recyclerviewEquipments.scrollBy(0, top)
                        // That scroll ran this callback again, nested, and it already cleared the
                        // flag: stop here so the tapped category stays selected.
                        if (!isChangeByCategoryClick) return@setOnScrollChangeListener
                    }
                }

                if (!isChangeByCategoryClick) {
                    // Maps the first fully visible row to its category index through the adapter
                    // and highlights that category.
                    val firstVisiblePositionInteger = equipmentsLayoutManager.findFirstCompletelyVisibleItemPosition()
                    val pos = equipmentListAdapter.categoryIndexOf(firstVisiblePositionInteger);
                    updateSelectedCategory(pos)
                } else {
                    // This is the first callback after a tap: leave the tapped category selected
                    // and resume normal tracking.
                    isChangeByCategoryClick = false
                }
            }
        } else {
            recyclerviewEquipments.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (needMove) {
                        needMove = false
                        val n = movePosition - equipmentsLayoutManager.findFirstVisibleItemPosition()
                        if (n in 0 until recyclerviewEquipments.childCount) {
                            val top = recyclerviewEquipments.getChildAt(n).top - dip2px(this@EquipmentListActivity, 28f)
                            recyclerviewEquipments.scrollBy(0, top)
                            if (!isChangeByCategoryClick) return
                        }
                    }
                    if (!isChangeByCategoryClick) {
                        val firstVisiblePositionInteger = equipmentsLayoutManager.findFirstCompletelyVisibleItemPosition()
                        val pos = equipmentListAdapter.categoryIndexOf(firstVisiblePositionInteger);
                        updateSelectedCategory(pos)
                    } else {
                        isChangeByCategoryClick = false
                    }
                }
            })
        }
    }

    /**
     * Set when the target lay below the visible rows, because scrollToPosition only brings it into
     * view without putting it at the top; the scroll callback then makes the second adjustment.
     */
    private var needMove = false
    private fun scrollToPosition(position: Int) {
        val firstItem = equipmentsLayoutManager.findFirstVisibleItemPosition()
        val lastItem = equipmentsLayoutManager.findLastVisibleItemPosition()
        // At or above the first visible row, scrollToPosition alone aligns the row to the top,
        // with no 28dp offset.
        if (position <= firstItem) {
            recyclerviewEquipments.scrollToPosition(position)
        } else if (position <= lastItem) {
            // The target is on screen, so its child index is its offset from the first visible
            // row; for example, first 10 and target 13 give child 3.
            val top = recyclerviewEquipments.getChildAt(position - firstItem).top
            recyclerviewEquipments.scrollBy(0, top - dip2px(this, 28f))
        } else {
            // Below the visible rows: scroll it into view now, then let the callback finish the
            // move.
            recyclerviewEquipments.scrollToPosition(position)
            movePosition = position
            needMove = true
        }
    }

    /**
     * 获取这个组分类被它count后的position  再根据position RecyclerView自动定位
     */
    private fun scrollToCategory(category: Int) {
        // Adds up the sizes of the groups before the tapped one; with group sizes 3, 5 and 2,
        // category 2 starts at position 8.
        movePosition = 0
        for (i in 0 until category) {
            movePosition += equipmentListAdapter.categoryList[i].singleTypeList.size
        }
        scrollToPosition(movePosition)
    }


    /**
     * 更新分类列表的选中项
     */
    private fun updateSelectedCategory(position: Int) {
        // The old index starts at 0, so both it and the new index must be valid indexes of
        // categoryList.
        categoryList[oldSelectedPosition].setSelected(false)
        categoryList[position].setSelected(true)
        recyclerviewCategory.scrollToPosition(position)
        oldSelectedPosition = position
        // Redraws the whole category list so both the old and the new selection refresh.
        categoryAdapter.notifyDataSetChanged()
    }


    /**
     * Converts dp to pixels, rounding to the nearest pixel: 28dp at density 2.75 gives 77.5,
     * truncated to 77.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    private fun loadData() {
        // A fresh list on each load; initRecyclerViews then builds new adapters around it.
        categoryList = ArrayList()
        EquipmentApi.instance().getList()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { it.printStackTrace(); ToastUtil.showToast(it.message) },
                        onNext = { data: EquipmentListResp? ->
                            data?.let {
                                // With a null response or no categories, the delete button is
                                // hidden; the lists are still built, but empty.
                                if (data.totalEquipmentList == null || data.totalEquipmentList.isEmpty()) {
                                    hideToolbarImageSecond();
                                }
                            } ?: run {
                                hideToolbarImageSecond();
                            }
                            data?.totalEquipmentList?.let { categoryList.addAll(it) }
                            initRecyclerViews()
                        })
                .addTo(disposables)
    }


    override fun onStart() {
        super.onStart()
        // Events posted while the activity is stopped are not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending request callbacks from running after the activity is destroyed.
        disposables.dispose()
    }

    private val disposables = CompositeDisposable()
    /**
     * Selected equipment grouped by type; doAddSelectList keeps one group per type and
     * doDeleteSelectList drops empty groups, so an empty list means nothing is selected.
     */
    private var selectList: ArrayList<TotalEquipmentListBean> = ArrayList()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEquipmentEvent(event: EquipmentEvent) {
        if (event.isAdd) {
            doAddSelectList(event)
        } else {
            doDeleteSelectList(event)
        }
        // The preview button is visible only while at least one item is selected.
        if (selectList.isEmpty()) {
            ViewUtils.hide(findViewById(R.id.iv_do_equipment_preview))
        } else {
            ViewUtils.show(findViewById(R.id.iv_do_equipment_preview))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoveEquipmentEvent(event: RemoveEquipmentEvent) {
        // Reloads the whole screen whenever any removal is reported.
        recreate()
    }


    private fun doAddSelectList(event: EquipmentEvent) {
        var hasItem = false
        // Appends to the group of the same type, or creates a new group for it; adding two items
        // of a new type gives one group holding both.
        for (totalEquipmentListBean in selectList) {
            if (totalEquipmentListBean.type == event.type) {
                hasItem = true
                totalEquipmentListBean.singleTypeList.add(event.equipmentBean)
            }
        }
        if (!hasItem) {
            selectList.add(TotalEquipmentListBean(event.type, mutableListOf(event.equipmentBean)))
        }
    }

    private fun doDeleteSelectList(event: EquipmentEvent) {
        // Nothing is selected, so there is nothing to remove.
        if (selectList.isEmpty()) {
            return
        }
        for (totalEquipmentListBean in selectList) {
            if (totalEquipmentListBean.type == event.type) {
                // Removes the first element equal to the event's bean, as List.remove compares
                // with equals.
                totalEquipmentListBean.singleTypeList.remove(event.equipmentBean);
            }
        }
        // Drops groups left empty, so the preview button hides once the last item is removed.
        selectList.removeAll { it.singleTypeList.isEmpty() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every OK result reloads the screen; the request code is not checked.
        if (resultCode == Activity.RESULT_OK) {
            recreate()
        }
    }

}
