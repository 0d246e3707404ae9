/*
 * Lets the user pick a photo, apply a colour lookup table to it and compare the filtered and
 * unfiltered versions by dragging a divider across the image. A chosen photo goes through
 * addOriginView, which scales it into backUpBitmap and shows it in the lower image view. Selecting
 * a LUT, either a local .cube file or a PNG LUT downloaded by URL, filters backUpBitmap on an io
 * thread. afterLoadLut then builds originBitmap, which drawTransChange redraws with the part left
 * of the divider cleared so the unfiltered photo beneath shows through. A photo must be added
 * before any LUT can be applied. Exporting a paid LUT first goes through order creation and
 * payment.
 */
package com.talnolin.stormtool.luts

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.renderscript.RenderScript
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.leon.lfilepickerlibrary.LFilePicker
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.LutApi
import com.talnolin.stormtool.api.OrderApi
import com.talnolin.stormtool.base.BaseActivity
import com.talnolin.stormtool.bean.CreateOrderReq
import com.talnolin.stormtool.bean.LutListReq
import com.talnolin.stormtool.bean.LutListResp
import com.talnolin.stormtool.bean.PayInfoBean
import com.talnolin.stormtool.binder.LutListAddBinder
import com.talnolin.stormtool.binder.LutListItemBinder
import com.talnolin.stormtool.binder.binderdata.LutListAddData
import com.talnolin.stormtool.binder.binderdata.LutListItemData
import com.talnolin.stormtool.ext.ViewGroupUtils
import com.talnolin.stormtool.ext.ViewUtils
import com.talnolin.stormtool.event.LutAddItemEvent
import com.talnolin.stormtool.event.LutItemSelectEvent
import com.talnolin.stormtool.util.AlipayHelper
import com.talnolin.stormtool.util.BitmapUtil
import com.talnolin.stormtool.util.DisplayUtil
import com.talnolin.stormtool.util.GlideImageEngine
import com.talnolin.stormtool.util.LutLoader
import com.talnolin.stormtool.util.PermissionUtil
import com.talnolin.stormtool.util.PreferenceHelper
import com.talnolin.stormtool.util.ToastUtil
import com.talnolin.stormtool.widget.LutImageExportDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import hu.don.easylut.EasyLUT
import io.github.silvaren.easyrs.tools.Lut3D
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_lut_viewer.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LutViewerActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Starts the screen with no extras, since it needs no input.
         */
        fun launch(context: Context) {
            val intent = Intent(context, LutViewerActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * X of the last ACTION_DOWN in the touched node's own coordinates; each move offsets the
     * divider by the distance from it.
     */
    private var swipeX: Int = 0
    private var screenWidth: Float = 0f
    private var screenHeight: Float = 0f
    /**
     * The two tab lists are built separately; totalListItems is the very list the adapter holds,
     * so it is cleared and refilled, never replaced.
     */
    private var officialItems: MutableList<Any> = ArrayList()
    private var customItems: MutableList<Any> = ArrayList()
    private var totalListItems: MutableList<Any> = ArrayList()
    /**
     * Maps a LUT file name to its absolute path, stored as JSON under SP_SELF_PREF_LIST; stays
     * null until read from preferences or until the first file is added.
     */
    private var customLutMap: HashMap<String, String>? = null
    private lateinit var modeDialog: LutImageExportDialog
    private lateinit var lutListAdapter: MultiTypeAdapter
    /**
     * True once any LUT has been applied. backUpBitmap then holds a filtered image and must be
     * re-decoded from originImagePath before the next LUT, so filters do not stack.
     */
    private var alreadyLoad: Boolean = false
    /**
     * Copied from the last selection event; export checks it before allowing a save.
     */
    private var needPay: Boolean = false
    /**
     * Divider position in originBitmap pixels, set by drawTransChange and reused by merge export
     * to place the white line.
     */
    private var moveX: Float = 0f
    private var renderScript: RenderScript? = null
    private var originImagePath: String = ""
    private var lutSkuId: String = ""
    /**
     * Holds every Rx subscription so onDestroy can cut them all at once.
     */
    private val compositeDisposable = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lut_viewer)
        initView()
    }

    override fun onStart() {
        super.onStart()
        // Events from list items are received only between onStart and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        // The RenderScript context is needed by Lut3D for cube LUTs and is released in onDestroy.
        renderScript = RenderScript.create(this)
        screenWidth = DisplayUtil.getScreenWidth(this).toFloat()
        screenHeight = DisplayUtil.getScreenHeight(this).toFloat()
        iv_lut_switch_node.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // event.x is relative to the node, which moves with its parent. Example: DOWN at
                // 20, MOVE at 30 offsets the line by 10; the node shifts with it, so the next
                // event at the same finger spot reads 20 again and dis is 0, making each offset
                // incremental.
                val newX = event.x.toInt()
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        swipeX = newX
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dis = newX - swipeX
                        v_lut_switch_line.getLocationOnScreen(lineLocation)
                        ViewCompat.offsetLeftAndRight(ll_lut_switch_line, dis)
                        // Ratio is the line's screen x over screen width, e.g. 540 / 1080 = 0.5.
                        drawTransChange(lineLocation[0] / screenWidth)
                    }
                }
                // Consuming every event keeps the MOVE stream coming to this listener.
                return true
            }
        })
        iv_lut_viewer_back.setOnClickListener(this)
        iv_lut_viewer_lut_file_list.setOnClickListener(this)
        ll_lut_view_add_origin.setOnClickListener(this)
        tv_lut_list_offical.setOnClickListener(this)
        tv_lut_list_costume.setOnClickListener(this)
        iv_lut_viewer_export.setOnClickListener(this)
        iv_lut_viewer_change_pic.setOnClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        lutListAdapter = MultiTypeAdapter()
        lutListAdapter.register(LutListItemData::class.java, LutListItemBinder())
        lutListAdapter.register(LutListAddData::class.java, LutListAddBinder())
        // The adapter shares totalListItems, so list changes only need notifyDataSetChanged.
        lutListAdapter.items = totalListItems
        rv_lut_viewer_lut_list.adapter = lutListAdapter
        rv_lut_viewer_lut_list.layoutManager = layoutManager
        modeDialog = LutImageExportDialog(this)
            .setExportListener(object : LutImageExportDialog.ExportListener {
                // Draws the unfiltered copy, then originBitmap, whose left part is cleared, on
                // top. The saved image thus matches the split view, with a white line added at
                // moveX.
                override fun onMergeExport() {
                    modeDialog.setStatus("导出中")
                    exportCanvas?.drawBitmap(transBitmap!!, 0f, 0f, null)
                    exportCanvas?.drawBitmap(originBitmap!!, 0f, 0f, null)
                    exportCanvas?.drawLine(
                        moveX,
                        0f,
                        moveX,
                        sdv_lut_viewer_trans.height.toFloat(),
                        Paint().apply {
                            color = Color.WHITE
                            strokeWidth = 10f
                            strokeCap = Paint.Cap.SQUARE
                        }
                    )
                    if (BitmapUtil.saveToStorm(
                            this@LutViewerActivity,
                            exportBitmap!!
                        )
                    )
                        modeDialog.setStatus("导出完成")
                    else
                        modeDialog.setStatus("导出错误")
                }

                // Saves backUpBitmap, which after a LUT is the whole filtered image with no
                // divider.
                override fun onSingleExport() {
                    modeDialog.setStatus("导出中")
                    if (BitmapUtil.saveToStorm(
                            this@LutViewerActivity,
                            backUpBitmap!!
                        )
                    )
                        modeDialog.setStatus("导出完成")
                    else
                        modeDialog.setStatus("导出错误")
                }
            })
    }

    private var transBitmap: Bitmap? = null
    private var originBitmap: Bitmap? = null
    private var backUpBitmap: Bitmap? = null
    private var exportBitmap: Bitmap? = null
    private var exportCanvas: Canvas? = null
    private var originCanvas: Canvas? = null

    /**
     * Multiplies the decimal string forms of both floats exactly and rounds only once back to
     * Float, e.g. "1080.0" × "0.5" = 540.00 → 540f.
     */
    private fun multiply(v1: Float, v2: Float): Float {
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.multiply(b2).toFloat()
    }

    /**
     * Hides the list and shows the loading text. On an io thread it parses the cube file and runs
     * Lut3D on backUpBitmap, emitting the filtered bitmap once. The main thread then hands it to
     * afterLoadLut, and any exception goes to onLutLoadError instead.
     */
    private fun loadCubeLutForBitmap(lutFile: File) {
        ViewGroupUtils.hide(rl_lut_viewer_lut_list)
        ViewUtils.show(tv_lut_load_status)
        tv_lut_load_status.setText("加载中,请稍候...")
        Observable.create(ObservableOnSubscribe<Bitmap> {
            val lut = LutLoader.loadCubeLut(lutFile)
            val filtered = Lut3D.do3dLut(renderScript, backUpBitmap, lut)
            it.onNext(filtered)
        })
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { onLutLoadError() }, onNext = {
                afterLoadLut(it)
            })
            .addTo(compositeDisposable)
    }
    /**
     * Downloads the LUT image and decodes its byte stream on io, with `use` closing the body. The
     * decoded bitmap is passed on the main thread to loadPngLutForBitmap, which moves the
     * filtering back to io.
     */
    private fun downloadLutImage(url:String){
        LutApi.instance()
            .downloadLut(url)
            .subscribeOn(Schedulers.io())
            .map { body -> body.use { BitmapFactory.decodeStream(it.byteStream()) } }
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { onLutLoadError() }, onNext = {
                loadPngLutForBitmap(it)
            })
            .addTo(compositeDisposable)

    }

    /**
     * Builds an EasyLUT filter from the LUT image and applies it to backUpBitmap off the main
     * thread; results and errors are handled as for cube LUTs.
     */
    private fun loadPngLutForBitmap(lutBitmap: Bitmap) {
        ViewGroupUtils.hide(rl_lut_viewer_lut_list)
        ViewUtils.show(tv_lut_load_status)
        tv_lut_load_status.setText("加载中,请稍候...")
        Observable.create(ObservableOnSubscribe<Bitmap> {
            val filtered = EasyLUT.fromBitmap().withBitmap(lutBitmap).createFilter().apply(backUpBitmap)
            it.onNext(filtered)
        })
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { onLutLoadError() }, onNext = {
                afterLoadLut(it)
            })
            .addTo(compositeDisposable)
    }

    // A LUT that fails to download, load or apply leaves the picture shown without a filter
    private fun onLutLoadError() {
        ToastUtil.showToast("加载失败")
        afterLoadLut(backUpBitmap!!)
    }

    /**
     * Receives either the filtered result or, on error, the unchanged backUpBitmap. That bitmap
     * becomes the new backUpBitmap, a copy scaled to the origin view's size gets its own canvas,
     * and the divider starts at the middle.
     */
    private fun afterLoadLut(bitmap: Bitmap) {
        ViewGroupUtils.hide(ll_lut_view_add_origin)
        ViewUtils.show(iv_lut_viewer_export)
        ViewUtils.show(iv_lut_viewer_change_pic)
        ViewGroupUtils.show(ll_lut_switch_line)
        ViewUtils.hide(tv_lut_load_status)
        ViewUtils.show(sdv_lut_viewer_trans)
        backUpBitmap = bitmap
        originBitmap =
            BitmapUtil.scaleBitmap(backUpBitmap!!, sdv_lut_viewer_origin.width, sdv_lut_viewer_origin.height)
        originCanvas = Canvas(originBitmap!!)
        drawTransChange(0.5f)
    }

    /**
     * Lazy, so the view size is read on first use, after layout; later size changes are not picked
     * up.
     */
    private val containerRect by lazy {
        Rect(0, 0, sdv_lut_viewer_trans.width, sdv_lut_viewer_trans.height)
    }

    private val drawRect by lazy {
        Rect(0, 0, sdv_lut_viewer_trans.width, sdv_lut_viewer_trans.height)
    }

    /**
     * CLEAR sets every pixel it covers to transparent.
     */
    private val swipePaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    // Redraws the filtered image and clears it left of the divider so the original shows through
    private fun drawTransChange(seekPercent: Float) {
        // Scales view width by the ratio, then subtracts half the gap between screen and image
        // width. Example: width 1080, ratio 0.5, screen 1080, image 1000 → 540 − 40 = 500.
        moveX = multiply(sdv_lut_viewer_trans.width.toFloat(), seekPercent) - ((screenWidth - backUpBitmap!!.width) / 2)
        // Redrawing the full filtered image first restores pixels cleared at the previous divider
        // position when it moves left.
        originCanvas?.drawBitmap(backUpBitmap!!, containerRect, drawRect, null)
        originCanvas?.drawRect(0f, 0f, moveX, sdv_lut_viewer_trans.height.toFloat(), swipePaint)
        sdv_lut_viewer_trans.setImageBitmap(originBitmap)
    }

    /**
     * The official tab's selected state decides which list is loaded.
     */
    private fun showLutList() {
        if (tv_lut_list_offical.isSelected) {
            loadOfficialLutList()
        } else {
            loadCustomLutList()
        }
    }

    /**
     * Each server entry becomes a PNG-mode item whose lutPath is the image URL. The adapter list
     * is swapped only in onComplete, so a failed request leaves the previous list on screen.
     */
    private fun loadOfficialLutList() {
        officialItems.clear()
        LutApi.instance()
            .listLuts(LutListReq(0))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace(); ToastUtil.showToast("加载失败") },
                onNext = { resp: LutListResp ->
                    for (bean in resp.list) {
                        val item = LutListItemData()
                        item.lutMode = Constants.IMAGE_PNG_FORMAT
                        item.demoImage = bean.demoImage
                        item.lutName = bean.lutName
                        item.lutPath = bean.lutImage
                        item.payInfo = bean.payInfo
                        officialItems.add(item)
                    }
                },
                onComplete = {
                    totalListItems.clear()
                    totalListItems.addAll(officialItems)
                    lutListAdapter.notifyDataSetChanged()
                }
            )
            .addTo(compositeDisposable)
    }

    private val gson = Gson()
    private val mapTypeToken = object : TypeToken<HashMap<String, String>>() {

    }.type

    /**
     * Re-reads the map from preferences when a non-empty string is stored; otherwise the in-memory
     * map, if any, is used. Items carry an empty PayInfoBean, and the add button item is always
     * appended last.
     */
    private fun loadCustomLutList() {
        customItems.clear()
        val selfLutString = PreferenceHelper.getString(Constants.SP_SELF_PREF_LIST)
        if (selfLutString?.isNotEmpty() == true) {
            customLutMap = gson.fromJson<HashMap<String, String>>(selfLutString, mapTypeToken)
        }
        customLutMap?.forEach { entry ->
            val item = LutListItemData()
            item.lutName = entry.key
            item.lutPath = entry.value
            item.lutMode = Constants.LUT_CUBE_FORMAT
            item.payInfo = PayInfoBean()
            customItems.add(item)
        }
        val addBtnItem = LutListAddData()
        customItems.add(addBtnItem)
        totalListItems.clear()
        totalListItems.addAll(customItems)
        lutListAdapter.notifyDataSetChanged()
    }

    /**
     * Clears originCanvas and hides the overlay and divider, so no earlier filtered view remains.
     * The file is then decoded and scaled to the origin view; if decoding yields null, it stops
     * with the overlay still hidden.
     */
    private fun addOriginView(filePath: String) {
        if (!File(filePath).exists()) {
            ToastUtil.showToast("文件不存在！")
            return
        }
        originCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        ViewGroupUtils.hide(ll_lut_switch_line)
        ViewUtils.hide(sdv_lut_viewer_trans)
        originImagePath = filePath
        backUpBitmap = BitmapFactory.decodeFile(filePath)
        backUpBitmap = backUpBitmap?.let { BitmapUtil.scaleBitmap(it, sdv_lut_viewer_origin.width, sdv_lut_viewer_origin.height) }
        if (backUpBitmap == null) {
            return
        }
        // A mutable ARGB_8888 copy of the unfiltered photo is kept as the bottom layer for merge
        // export; exportBitmap matches its size and config.
        transBitmap = backUpBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
        exportBitmap = Bitmap.createBitmap(transBitmap!!.width, transBitmap!!.height, transBitmap!!.config)
        exportCanvas = Canvas(exportBitmap!!)
        sdv_lut_viewer_origin.setImageBitmap(backUpBitmap)
        ViewGroupUtils.hide(ll_lut_view_add_origin)
    }

    /**
     * Re-decodes and rescales the photo exactly as addOriginView does, discarding any filter
     * applied to backUpBitmap.
     */
    private fun restoreOriginBitmap() {
        backUpBitmap = BitmapFactory.decodeFile(originImagePath)
        backUpBitmap = BitmapUtil.scaleBitmap(backUpBitmap!!, sdv_lut_viewer_origin.width, sdv_lut_viewer_origin.height)
    }

    /**
     * Reused by every move event, so no array is allocated per event.
     */
    private val lineLocation = IntArray(2)

    /**
     * Needs a photo first. Any earlier filter is undone before the new LUT is applied. A cube path
     * must exist on disk, while a PNG path is used as a URL. Other modes load nothing, though
     * needPay and lutSkuId are still updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLutSelectEvent(selectEvent: LutItemSelectEvent) {
        if (backUpBitmap == null) {
            ToastUtil.showToast("请先添加图片")
            return
        }
        if (alreadyLoad) {
            restoreOriginBitmap()
        }
        needPay = selectEvent.isNeedPay
        lutSkuId = selectEvent.lutSkuId
        if (selectEvent.geteLutMode() == Constants.LUT_CUBE_FORMAT) {
            val lutFile = File(selectEvent.geteLutPath())
            if (!lutFile.exists()) {
                ToastUtil.showToast("文件不存在！")
                return
            }
            alreadyLoad = true
            loadCubeLutForBitmap(lutFile)
        }
        else if(selectEvent.geteLutMode() == Constants.IMAGE_PNG_FORMAT){
            alreadyLoad = true
            downloadLutImage(selectEvent.geteLutPath())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLutAddEvent(eventAdd: LutAddItemEvent) {
        // Opens the file picker with this request code; onActivityResult uses only the first
        // returned path.
        LFilePicker().withActivity(this).withRequestCode(Constants.REQUEST_CODE_CHOOSE_LUT_FILE).withMutilyMode(true).start()
    }

    /**
     * Disposing first stops pending LUT results from reaching afterLoadLut once views and bitmaps
     * are torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        renderScript?.destroy()
        originBitmap?.recycle()
        backUpBitmap?.recycle()
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.iv_lut_viewer_back -> {
                finish()
            }
            R.id.ll_lut_view_add_origin -> {
                requestPermission()
            }
            R.id.iv_lut_viewer_lut_file_list -> {
                // Toggles the list panel; opening it selects the official tab through
                // performClick, which also reloads that list.
                if (rl_lut_viewer_lut_list.visibility == View.GONE) {
                    ViewGroupUtils.show(rl_lut_viewer_lut_list)
                    tv_lut_list_offical.performClick()
                } else {
                    ViewGroupUtils.hide(rl_lut_viewer_lut_list)
                }
            }
            R.id.iv_lut_viewer_export -> {
                // For a paid LUT the export dialog opens only after a successful payment in
                // doLutFilePay.
                if (needPay) {
                    AlertDialog.Builder(this)
                        .setTitle("注意")
                        .setMessage("此LUT为付费产品，导出需要付费购买")
                        .setPositiveButton("去购买", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                doLutFilePay()
                                dialog?.dismiss()
                            }
                        })
                        .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ ->
                            dialog?.dismiss()
                        })
                        .create()
                        .show()

                } else {
                    modeDialog.show()
                }
            }
            R.id.tv_lut_list_offical -> {
                tv_lut_list_offical.isSelected = true
                tv_lut_list_costume.isSelected = false
                showLutList()
            }
            R.id.tv_lut_list_costume -> {
                tv_lut_list_offical.isSelected = false
                tv_lut_list_costume.isSelected = true
                showLutList()
            }
            R.id.iv_lut_viewer_change_pic -> {
                choosePic()
            }
        }
    }

    /**
     * Creates an order for lutSkuId with trail set to false and passes the returned orderInfo to
     * the payment helper. Only payment success opens the export dialog; failure does nothing, and
     * request errors are only printed.
     */
    private fun doLutFilePay() {
        val orderReq = CreateOrderReq()
        orderReq.itemId = lutSkuId
        orderReq.trail = false
        OrderApi.instance()
            .createOrder(orderReq)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onNext = {
                    AlipayHelper.pay(this, it.orderInfo, object : AlipayHelper.PayHandler.PayCallback {
                        override fun onSuccess() {
                            modeDialog.show()
                        }

                        override fun onFailure() {

                        }
                    })
                },
                onComplete = {}
            )
            .addTo(compositeDisposable)
    }

    /**
     * Single-image picker with camera capture through the packageName.fileprovider authority; the
     * result arrives in onActivityResult under REQUEST_CODE_CHOOSE_PHOTO.
     */
    private fun choosePic() {
        Matisse
            .from(this)
            .choose(MimeType.ofImage())
            .countable(false)
            .capture(true)
            .captureStrategy(
                CaptureStrategy(true, "$packageName.fileprovider")
            )
            .maxSelectable(1)
            .theme(R.style.Matisse_Zhihu)
            .imageEngine(GlideImageEngine())
            .forResult(Constants.REQUEST_CODE_CHOOSE_PHOTO)
    }

    private fun requestPermission() {
        // Only CAMERA is checked; if it is missing, camera and both storage permissions go to the
        // base class helper. Its request callback recreates this screen, and cancel closes it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            choosePic()
        }
        else {
            requestPermissionsWithRationale(
                resources.getString(R.string.text_attention),
                resources.getString(R.string.text_camera_request),
                object : PermissionUtil.PermissionRequester {
                    override fun request() {
                        recreate()
                    }

                    override fun cancel() {
                        finish()
                    }

                    override fun setListener(listener: PermissionUtil.PermissionListener?) {
                    }
                },
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_CODE_CHOOSE_PHOTO) {
                // Only the first selected path is used.
                addOriginView(Matisse.obtainPathResult(data)[0])
            } else if (requestCode == Constants.REQUEST_CODE_CHOOSE_LUT_FILE) {
                if (customLutMap == null) {
                    customLutMap = HashMap()
                }
                // Only the first picked path is used.
                val lutPath: String = data?.getStringArrayListExtra("paths")!![0]
                val lutFile = File(lutPath)
                if (!lutFile.exists()) {
                    ToastUtil.showToast("文件不存在！")
                    return
                }
                // Keyed by file name, so a second file with the same name in another folder keeps
                // the first stored path; the map is saved only when it changes.
                if (!customLutMap!!.containsKey(lutFile.name)) {
                    customLutMap?.put(lutFile.name, lutFile.absolutePath)
                    val totalListJsonData = gson.toJson(customLutMap)
                    PreferenceHelper.putString(Constants.SP_SELF_PREF_LIST, totalListJsonData)
                }
                // The file is stored even without a photo, but it is applied only once a photo
                // exists, the same way as a list selection.
                if (backUpBitmap == null) {
                    ToastUtil.showToast("请先添加图片")
                    return
                }
                if (alreadyLoad) {
                    restoreOriginBitmap()
                }
                alreadyLoad = true
                loadCubeLutForBitmap(lutFile)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
