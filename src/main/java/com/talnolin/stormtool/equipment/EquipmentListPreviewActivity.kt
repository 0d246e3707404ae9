/*
 * Shows a scrollable preview of an equipment list passed in by launch, and can export it as an
 * image saved to the gallery. init reads the bean from the intent. generatePreview then inflates a
 * fixed-width view holding the user's position and nickname, the bean's time, location and
 * content, and one section per category with a row per item; it sizes the view with layoutView and
 * places it in the ScrollView. Tapping export calls doGenerate, which draws that same view into a
 * bitmap on an IO thread and hands it to BitmapUtil, and a true result closes the screen. The save
 * subscription is kept until onDestroy.
 */
package com.talnolin.stormtool.equipment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.analytics.AnalyticsManager
import com.talnolin.stormtool.base.StormToolbarActivity
import com.talnolin.stormtool.bean.EquipmentPreviewBean
import com.talnolin.stormtool.util.BitmapUtil
import com.talnolin.stormtool.util.FrescoImageLoader
import com.talnolin.stormtool.util.ToastUtil
import com.talnolin.stormtool.util.SessionManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_equipment_list_preview.*

class EquipmentListPreviewActivity : StormToolbarActivity() {

    // Holds the export subscription so onDestroy can dispose it; a save that finishes after that
    // no longer toasts or calls finish.
    private val compositeDisposable = CompositeDisposable()

    // Set once in init from the launching intent and read only by generatePreview.
    private lateinit var previewData: EquipmentPreviewBean

    // Built by generatePreview and later rendered by doGenerate, so init builds it before wiring
    // the export button.
    private lateinit var generateView: View

    override fun init() {
        // The extra is the bean put in by launch under the same key; if it is absent, casting null
        // to a non-null type throws and the screen fails to open.
        previewData = intent.getSerializableExtra(Constants.INTENT_EQUIPMENT_PREVIEW) as EquipmentPreviewBean
        generatePreview()
        // Each tap starts a new save; the analytics event is sent as soon as the save is
        // scheduled, not after it succeeds.
        rl_equipment_preview_export.setOnClickListener { doGenerate()
            AnalyticsManager.getInstance().trackEvent(Constants.ACTION_EXPORT_EQUIPMENT_EVENT)}
    }

    private fun generatePreview() {
        // 1080 matches the fixed width used by layoutView; every item row is 120 px tall with a 24
        // px gap below it.
        val width = 1080
        val height = 120
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        layoutParams.bottomMargin = 24

        generateView = layoutInflater.inflate(R.layout.layout_equipment_export, null, false)

        val tvPosition = generateView.findViewById<TextView>(R.id.tv_equipment_export_position)
        tvPosition.text = SessionManager.getUser().position

        val tvNickname = generateView.findViewById<TextView>(R.id.tv_equipment_export_nickname)
        tvNickname.text = SessionManager.getUser().nickname

        val tvTime = generateView.findViewById<TextView>(R.id.tv_equipment_export_time)
        tvTime.text = previewData.time

        val tvLocation = generateView.findViewById<TextView>(R.id.tv_equipment_export_location)
        tvLocation.text = previewData.location

        val tvContent = generateView.findViewById<TextView>(R.id.tv_equipment_export_content)
        tvContent.text = previewData.content

        // Each category becomes one section: its title from getCategoryName, then one row per
        // entry in singleTypeList, in list order.
        previewData.dataList.forEach {
            val itemView = layoutInflater.inflate(R.layout.item_equipment_export, null, false)
            val tvType = itemView.findViewById<TextView>(R.id.tv_equipment_export_type)

            tvType.text = getCategoryName(it.type)

            it.singleTypeList.forEach { singleBean ->
                val singleView = layoutInflater.inflate(R.layout.item_equipment_export_single, null, false)
                // The same params object is given to every row, so all rows share the 120 px
                // height and 24 px bottom margin.
                singleView.layoutParams = layoutParams

                val tvName = singleView.findViewById<TextView>(R.id.tv_equipment_item_single_name)
                tvName.text = singleBean.title

                val sdvImage = singleView.findViewById<SimpleDraweeView>(R.id.sdv_equipment_item_single_image)
                FrescoImageLoader.loadImage(sdvImage, singleBean.image)

                val llItem = itemView.findViewById<LinearLayout>(R.id.ll_equipment_export_item_list)
                llItem.addView(singleView)
            }

            val llList = generateView.findViewById<LinearLayout>(R.id.ll_equipment_export_list)
            llList.addView(itemView)
        }

        // The view is laid out before it goes into the ScrollView, which keeps it 1080 px wide, so
        // the export is always 1080 px wide whatever the screen size.
        layoutView(generateView)

        val scrollView = findViewById<ScrollView>(R.id.sv_equipment_list_preview)
        scrollView.addView(generateView, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    // Maps a category key to its localized title; a key other than the six listed gives a blank
    // title rather than an error.
    private fun getCategoryName(type: String) :String{
        var categoryTitle = ""
        when (type) {
            "camera" -> categoryTitle = resources.getString(R.string.text_camera)
            "lens" -> categoryTitle = resources.getString(R.string.text_lens)
            "light" -> categoryTitle = resources.getString(R.string.text_light)
            "storage" -> categoryTitle = resources.getString(R.string.text_storage)
            "tools" -> categoryTitle = resources.getString(R.string.text_tools)
            "others" -> categoryTitle = resources.getString(R.string.text_others)
        }

        return categoryTitle
    }

    private fun doGenerate() {
        // Emits a single value, the result of BitmapUtil.saveToStorm, and never signals
        // completion.
        Observable.create<Boolean> {
            // 保存到图库
            val result = BitmapUtil.saveToStorm(this, loadBitmapFromView(generateView))
            it.onNext(result)
        }.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // True is treated as a saved image, so the success toast is shown and the
                    // preview closes; otherwise the screen stays open and the export can be tapped
                    // again.
                    if (it) {
                        ToastUtil.showToast(resources.getString(R.string.text_image_save_to_gallery))
                        finish()
                    } else {
                        ToastUtil.showToast(resources.getString(R.string.text_image_save_failed))
                    }
                }
                .addTo(compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_equipment_list_preview
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    // Gives the detached view a real size without attaching it to a window.
    private fun layoutView(view: View) {
        // 获得屏幕参数：主要是分辨率，像素
        val dm = DisplayMetrics()
        val wm = windowManager
        wm.defaultDisplay.getMetrics(dm)

        //对view进行宽高设置
        view.layout(0, 0, 1080, 100)
        // 计算子布局的宽高
        val pagecontentWidth = 1080
        // Width is forced to exactly 1080 px while height is UNSPECIFIED, so the view grows to fit
        // all its content; for example, content 2400 px tall is laid out at 0, 0, 1080, 2400.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(pagecontentWidth, View.MeasureSpec.EXACTLY)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthMeasureSpec, heightMeasureSpec)
        // This final layout sets the width and height that loadBitmapFromView later reads.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    private fun loadBitmapFromView(view: View): Bitmap {
        // Get the dimensions of the view so we can re-layout the view at its current size and create a bitmap of the same size
        val width = view.width
        val height = view.height

        // Create a bitmap backed Canvas to draw the view into
        val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)

        // Draw background first
        c.drawColor(Color.WHITE)

        // Lay the view out at the rect width and height
        view.layout(0, 0, width, height)

        // Draw the view into the bitmap
        view.draw(c)

        return b
    }

    companion object {
        /**
         * Starts the preview for a bean; init reads it back under INTENT_EQUIPMENT_PREVIEW.
         */
        fun launch(activity: Activity, bean: EquipmentPreviewBean) {
            val intent = Intent(activity, EquipmentListPreviewActivity::class.java)
            intent.putExtra(Constants.INTENT_EQUIPMENT_PREVIEW, bean)
            activity.startActivity(intent)
        }
    }
}
