/*
 * Lets the user turn a captured photo, with its focus and location details, into one of two
 * shareable image styles and save it. onCreate reads the photo bean, inflates two off-screen
 * layouts, then crops and scales the photo on an IO thread. The result replaces photoBitmap, and
 * both layouts are measured, drawn to bitmaps and shown as previews. Editing the title or toggling
 * location re-inflates both layouts, because their text and visibility are set only while
 * inflating, and redraws them from the current photoBitmap. Export saves a fresh drawing of the
 * layout for the chosen mode, and every Rx subscription goes into compositeDisposable, which
 * onDestroy disposes.
 */
package com.talnolin.stormtool.evf

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.talnolin.stormtool.R
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.analytics.AnalyticsManager
import com.talnolin.stormtool.base.BaseActivity
import com.talnolin.stormtool.bean.EvfPreviewBean
import com.talnolin.stormtool.ext.ViewUtils
import com.talnolin.stormtool.util.BitmapUtil
import com.talnolin.stormtool.util.DateUtil
import com.talnolin.stormtool.util.ToastUtil

import com.uuzuche.lib_zxing.activity.CodeUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * Acts as its own click and checked-change listener, dispatching on the view id in onClick and
 * onCheckedChanged.
 */
class EVFPreviewActivity : BaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private val compositeDisposable = CompositeDisposable()
    private lateinit var evfPreviewBean: EvfPreviewBean
    /**
     * Default caption until the title dialog saves a new one; both layouts copy it only when they
     * are inflated.
     */
    private var title: String = "SampleStudio"
    /**
     * Set once in initView, so every rebuilt layout shows the same timestamp.
     */
    private var date: String = ""
    /**
     * True selects the location variant (small date, address, icon and a map QR code); false
     * selects the plain variant (big date and a stock logo image).
     */
    private var needlocation: Boolean = true
    /**
     * Empty until a mode radio button is checked; export refuses to run while it stays empty.
     */
    private var exportMode = ""


    companion object {
        /**
         * onCreate reads the bean back with getSerializableExtra, so the bean has to travel as a
         * Serializable.
         */
        fun launch(activity: AppCompatActivity, data: EvfPreviewBean) {
            val intent = Intent(activity, EVFPreviewActivity::class.java)
            intent.putExtra(Constants.INTENT_EVF_PREVIEW, data)
            activity.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evf_preview)

        AnalyticsManager.getInstance().trackEvent(Constants.ACTION_PREVIEW_EVF_EVENT)

        // A missing extra yields null, and the cast to the non-null type then throws.
        evfPreviewBean = intent.getSerializableExtra(Constants.INTENT_EVF_PREVIEW) as EvfPreviewBean
        photoBitmap = BitmapFactory.decodeFile(evfPreviewBean.photoPath)

        // Both layouts must exist before the async crop finishes, since its callback draws
        // showView and qrView.
        initView()
        inflateShowView()
        inflateQrView()

        generateSharePreview(showView, qrView)
    }

    private fun initView() {
        date = DateUtil.formatCurrentTime("yyyy年MM月dd日 HH:mm:ss")

        // Built once here and reused by every tap on the title row, so the same EditText keeps the
        // last typed text between openings.
        initEditTitleDialog()

        findViewById<TextView>(R.id.tv_evf_preview_title_edit).text = title

        findViewById<ImageView>(R.id.iv_evf_preview_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_evf_preview_title_edit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_evf_export).setOnClickListener(this)
        findViewById<Switch>(R.id.s_evf_preview_save_location).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.rb_evf_preview_mode_show).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.rb_evf_preview_mode_qr).setOnCheckedChangeListener(this)
    }

    private fun inflateShowView() {
        // Inflated with no parent, so it is never attached to the window; layoutView and
        // loadBitmapFromView size and draw it by hand. Each call replaces the previous instance.
        showView = layoutInflater.inflate(R.layout.layout_evf_export_show, null, false)
        showView.findViewById<TextView>(R.id.tv_evf_export_date).text = date
        showView.findViewById<TextView>(R.id.tv_evf_export_title).text = title
        showView.findViewById<TextView>(R.id.tv_evf_export_date_big).text = date
        showView.findViewById<TextView>(R.id.tv_evf_export_focus).text = evfPreviewBean.focus
        showView.findViewById<TextView>(R.id.tv_evf_lon).text = evfPreviewBean.locationDesc

        if (!needlocation) {
            ViewUtils.hide(showView.findViewById<TextView>(R.id.tv_evf_export_date))
            ViewUtils.show(showView.findViewById<TextView>(R.id.tv_evf_export_date_big))
            ViewUtils.hide(showView.findViewById<TextView>(R.id.tv_evf_lon))
            ViewUtils.hide(showView.findViewById<ImageView>(R.id.iv_evf_location_icon))
        } else {
            ViewUtils.show(showView.findViewById<TextView>(R.id.tv_evf_export_date))
            ViewUtils.hide(showView.findViewById<TextView>(R.id.tv_evf_export_date_big))
            ViewUtils.show(showView.findViewById<TextView>(R.id.tv_evf_lon))
            ViewUtils.show(showView.findViewById<ImageView>(R.id.iv_evf_location_icon))
        }
    }

    private fun inflateQrView() {
        qrView = layoutInflater.inflate(R.layout.layout_evf_export_qr, null, false)
        qrView.findViewById<TextView>(R.id.tv_evf_export_qr_date).text = date
        qrView.findViewById<TextView>(R.id.tv_evf_export_qr_title).text = title
        qrView.findViewById<TextView>(R.id.tv_evf_export_qr_focus).text = evfPreviewBean.focus

        if (!needlocation) {
            ViewUtils.hide(qrView.findViewById<ImageView>(R.id.iv_evf_export_qr_logo))
            ViewUtils.hide(qrView.findViewById<TextView>(R.id.tv_evf_export_qr_desc))
            qrView.findViewById<ImageView>(R.id.tv_evf_export_qr_image).setImageResource(R.drawable.ic_evf_export_qr_logo_big)
        } else {
            // The previous code image belonged to the discarded layout, so it is freed before a
            // new 144×144 code is made from the map link.
            shareQrBitmap?.recycle()
            shareQrBitmap = CodeUtils.createImage(generateQrCodeString(), 144, 144, null)
            qrView.findViewById<ImageView>(R.id.tv_evf_export_qr_image).setImageBitmap(shareQrBitmap)
            ViewUtils.show(qrView.findViewById<ImageView>(R.id.iv_evf_export_qr_logo))
            ViewUtils.show(qrView.findViewById<TextView>(R.id.tv_evf_export_qr_desc))
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }


    /**
     * Fixes the width exactly while the height may shrink, because measure uses AT_MOST and the
     * final layout uses the measured size. For example, layoutView(show, 1440, 906) gives a
     * 1440-wide view no taller than 906.
     */
    private fun layoutView(v: View, width: Int, height: Int) {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        v.layout(0, 0, width, height)
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View
                .MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
    }

    /**
     * Needs a prior layoutView: a view that was never laid out has width 0, and
     * Bitmap.createBitmap rejects a zero size.
     */
    private fun loadBitmapFromView(v: View): Bitmap {
        val w = v.width
        val h = v.height
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

        val c = Canvas(bmp)
        c.drawColor(Color.WHITE) /*如果不设置canvas画布为白色，则生成透明*/

        // Re-applies the bounds so the drawing covers exactly the bitmap.
        v.layout(0, 0, w, h)
        v.draw(c)

        return bmp
    }

    private fun initEditTitleDialog() {
        val et = EditText(this)
        // Saving re-inflates both layouts so the new title lands in them. It then redraws from
        // photoBitmap, which is already the scaled image once the first crop has finished.
        inputDialog = AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.text_evf_title))
                .setView(et)
                .setPositiveButton(resources.getString(R.string.text_save)) { dialog, _ ->
                    title = et.text.toString()
                    findViewById<TextView>(R.id.tv_evf_preview_title_edit).text = title

                    inflateShowView()
                    inflateQrView()

                    generateShowPreview(photoBitmap, showView, qrView)

                    dialog.dismiss()
                }
                .setNegativeButton(resources.getString(R.string.text_cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
    }

    // Crops, focus-crops and scales the photo off the main thread, then renders both previews
    private fun generateSharePreview(show: View, qr: View) {
        // Emits once. The intermediate crops and the decoded original are recycled on the IO
        // thread after emission, while the delivered scaled bitmap lives on as photoBitmap.
        val disposable = Observable.create(ObservableOnSubscribe<Bitmap> { emitter ->
            val c = cropToHeight(photoBitmap, evfPreviewBean.scale)
            val focused = focusCropImage(evfPreviewBean.focusScale, c)

            emitter.onNext(compressBitmap(evfPreviewBean.scale, focused))
            c.recycle()
            focused.recycle()
            if (!photoBitmap.isRecycled) {
                photoBitmap.recycle()
            }
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Bitmap> {
            // Keeping the scaled result lets later re-renders skip the crop and scale steps. The
            // layouts may have been rebuilt meanwhile (title or location), so the current ones
            // take it.
            photoBitmap = it
            generateShowPreview(photoBitmap, showView, qrView)
        })

        // Tracked so that onDestroy can cancel delivery to this activity's views.
        disposable.addTo(compositeDisposable)
    }

    /**
     * Puts the photo into both layouts and lays them out at 1440×906 and 720×672. It then draws
     * each into a new bitmap for the on-screen preview ImageViews.
     */
    private fun generateShowPreview(bitmap: Bitmap, show: View, qr: View) {
        show.findViewById<ImageView>(R.id.iv_evf_export_image).setImageBitmap(bitmap)

        qr.findViewById<ImageView>(R.id.iv_evf_export_qr_image).setImageBitmap(bitmap)

        layoutView(show, 1440, 906)
        layoutView(qr, 720, 672)

        findViewById<ImageView>(R.id.iv_evf_preview_mode_show).setImageBitmap(loadBitmapFromView(show))
        findViewById<ImageView>(R.id.iv_evf_preview_mode_qr).setImageBitmap(loadBitmapFromView(qr))
    }

    /**
     * Builds a map marker link from the longitude, latitude and location description;
     * inflateQrView encodes it only when location is on.
     */
    private fun generateQrCodeString(): String {
        return "http://uri.amap.com/marker?position=" +
                "${evfPreviewBean.longitude}," +
                "${evfPreviewBean.latitude}" +
                "&name=${evfPreviewBean.locationDesc}" +
                "&src=示例应用" +
                "&callnative=1"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    private lateinit var showView: View
    private lateinit var qrView: View

    private lateinit var photoBitmap: Bitmap
    private var shareQrBitmap: Bitmap? = null

    private lateinit var inputDialog: AlertDialog

    /**
     * Keeps the top rows so that height = width × scale; for example, 4000 wide with scale 0.5625
     * keeps rows 0 to 2249 (height 2250). Bitmap.createBitmap throws when that height exceeds the
     * source, so scale must not exceed height/width.
     */
    private fun cropToHeight(bitmap: Bitmap, scale: Double): Bitmap {
        return Bitmap.createBitmap(bitmap,
                0,
                0,
                bitmap.width,
                (bitmap.width * scale).toInt())
    }

    // Keeps the centered region whose sides are the given fraction of the original
    private fun focusCropImage(scale: Double, bitmap: Bitmap): Bitmap {
        // Example: scale 0.8 on a 4000×2250 bitmap starts at (400, 225) and keeps 3200×1800, so
        // the aspect ratio is unchanged.
        return Bitmap.createBitmap(bitmap,
                ((1 - scale) / 2 * bitmap.width).toInt(),
                ((1 - scale) / 2 * bitmap.height).toInt(),
                (scale * bitmap.width).toInt(),
                (scale * bitmap.height).toInt())
    }

    /**
     * Scales to 906 high and 906/scale wide. After cropToHeight and the focus crop the aspect is
     * 1/scale, so proportions hold; for example, scale 0.5625 gives 1610×906.
     */
    private fun compressBitmap(scale: Double, bitmap: Bitmap): Bitmap {
        return Bitmap.createScaledBitmap(bitmap, (906 / scale).toInt(), 906, false)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.s_evf_preview_save_location -> {
                // Visibility and the QR code are decided only during inflation, so this flag takes
                // effect only after both layouts are rebuilt and redrawn below.
                needlocation = isChecked

                try {
                    inflateShowView()
                    inflateQrView()

                    generateShowPreview(photoBitmap, showView, qrView)
                } catch (e: OutOfMemoryError) {
                    // keep the current previews when rebuilding them runs out of memory
                }
            }
            R.id.rb_evf_preview_mode_show -> {
                if (isChecked) {
                    exportMode = "show"
                    // Unchecking the other button calls this listener again with isChecked false,
                    // which the guard ignores.
                    findViewById<RadioButton>(R.id.rb_evf_preview_mode_qr).isChecked = false
                }
            }
            R.id.rb_evf_preview_mode_qr -> {
                if (isChecked) {
                    exportMode = "qr"
                    // Same mirror step as the show branch; the isChecked guard stops the two
                    // buttons from bouncing.
                    findViewById<RadioButton>(R.id.rb_evf_preview_mode_show).isChecked = false
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_evf_preview_title_edit -> {
                // Each opening reuses the single dialog built in initEditTitleDialog.
                inputDialog.show()
            }
            R.id.iv_evf_preview_back -> {
                finish()
            }
            R.id.iv_evf_export -> {
                // No mode has been picked yet, so nothing is drawn or saved.
                if (exportMode.isEmpty()) {
                    ToastUtil.showToast("请选择导出样式")
                    return
                }

                // Draws the chosen layout on the IO thread and saves it through
                // BitmapUtil.saveToStorm; the boolean result is handled on the main thread.
                val disposable = Observable.create(ObservableOnSubscribe<Boolean> {
                    // Any mode other than "qr" exports the show layout.
                    val view = if (exportMode == "qr") qrView else showView
                    it.onNext(BitmapUtil.saveToStorm(this, loadBitmapFromView(view)))
                }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Boolean> {
                    if (it) {
                        ToastUtil.showToast(resources.getString(R.string.text_image_save_to_gallery_can_share))
                        // Success closes the preview; failure leaves it open for another try.
                        finish()
                    } else {
                        ToastUtil.showToast(resources.getString(R.string.text_image_save_failed))
                    }
                })
                disposable.addTo(compositeDisposable)

                // Logged as soon as export starts, before the save result is known.
                AnalyticsManager.getInstance().trackEvent(Constants.ACTION_EXPORT_EVF_EVENT)
            }
        }
    }
}
