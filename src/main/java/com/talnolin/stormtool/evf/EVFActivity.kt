/*
 * Shows a camera preview with nested frame outlines for four focal lengths, lets the user pick
 * one, and on the shutter saves the JPEG and opens a preview screen. One EvfPreviewBean collects
 * the state in stages: the date at creation, the focus label and scale in setFocusSelect, the
 * address and coordinates when a location fix succeeds, and the photo path and scale once the file
 * is written. The camera starts in onResume only while camera permission is held, and stops in
 * onPause. The frame sizes are computed once, after the first layout pass, from the preview's
 * measured height. Photo writing runs through an RxJava Observable whose subscription lives in
 * compositeDisposable until onDestroy.
 */
package com.talnolin.stormtool.evf

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.android.cameraview.AspectRatio
import com.google.android.cameraview.CameraView
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.analytics.AnalyticsManager
import com.talnolin.stormtool.base.BaseActivity
import com.talnolin.stormtool.bean.EvfPreviewBean
import com.talnolin.stormtool.util.DateUtil
import com.talnolin.stormtool.util.PermissionUtil
import com.talnolin.stormtool.util.ToastUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_evf.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class EVFActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Starts the screen with no extras; all state is built inside the activity.
         */
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, EVFActivity::class.java))
        }
    }

    /**
     * Holds the photo-saving subscriptions so onDestroy can end them together.
     */
    val compositeDisposable = CompositeDisposable()
    private var mBackgroundHandler: Handler? = null
    /**
     * Last successful location fix; it is only written here, while the bean receives the fields
     * that are read.
     */
    private var locationInfo : AMapLocation? = null

    /**
     * Replaced on every startLocation call; onDestroy stops whichever client was created last.
     */
    private lateinit var locationClient: AMapLocationClient
    private lateinit var locationOption: AMapLocationClientOption

    /**
     * Index 0 to 3 for 28, 35, 50 and 85mm; the up and down buttons keep it inside that range.
     */
    var currentFocus: Int = 0
    /**
     * Copied into the bean with each saved photo; nothing here changes it.
     */
    var scale: Double  = 0.5625
    var evfPreviewBean: EvfPreviewBean = EvfPreviewBean()

    /**
     * Zero until measureCamera runs after the first layout; the frame sizes are derived from
     * these.
     */
    private var startFocusWidth = 0
    private var startFocusHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evf)
        AnalyticsManager.getInstance().trackEvent(Constants.TOOL_EVF_EVENT)
        initView()
        // Selecting index 0 at creation sets the 28mm label and a focusScale of 1.0 before any
        // click.
        setFocusSelect(currentFocus)
        initFocus()
    }

    override fun onResume() {
        super.onResume()
        // Only CAMERA is checked, but the request also asks for both storage permissions. If the
        // user agrees, request() recreates the activity so onCreate and onResume run again; cancel
        // closes the screen.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initCamera()
            cv_evf_camera.start()
            // This is the second start after the one in initView; startLocation stops the earlier
            // client before it makes a new one.
            startLocation()
        } else {
            requestPermissionsWithRationale(resources.getString(R.string.text_attention), resources.getString(R.string.text_camera_request),
                    object : PermissionUtil.PermissionRequester {
                        override fun setListener(listener: PermissionUtil.PermissionListener?) {
                        }

                        override fun request() {
                            recreate()
                        }

                        override fun cancel() {
                            finish()
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    private fun initView () {
        // Taken once at creation, so a photo shot later still carries this time, not the shutter
        // time.
        val date = DateUtil.formatCurrentTime("yyyy年MM月dd日 HH:mm:ss")
        tv_evf_address.isSelected = true
        evfPreviewBean.focusScale = 1.0

        evfPreviewBean.date = date
        evfPreviewBean.longitude = ""
        evfPreviewBean.latitude = ""
        tv_evf_setting_date.text = date
        btn_evf_setting_focus_down.setOnClickListener(this)
        btn_evf_setting_focus_up.setOnClickListener(this)
        iv_shutter.setOnClickListener(this)
        iv_evf_back.setOnClickListener(this)

        v_evf_focus_28.setOnClickListener(this)
        v_evf_focus_35.setOnClickListener(this)
        v_evf_focus_50.setOnClickListener(this)
        v_evf_focus_85.setOnClickListener(this)

        startLocation()
        cv_evf_camera.addCallback(object : CameraView.Callback() {
            override fun onPictureTaken(cameraView: CameraView?, data: ByteArray?) {
                // The name uses milliseconds, so two shots in the same millisecond would write to
                // the same file.
                val file = "storm-evf-${System.currentTimeMillis()}.jpg"
                // No scheduler is set, so the file write runs on whatever thread delivers
                // onPictureTaken, and accept runs right after it on that same thread.
                val disposable = Observable.create(object : ObservableOnSubscribe<File> {
                    override fun subscribe(emitter: ObservableEmitter<File>) {
                        // Uses the app-specific external pictures directory, which is covered by
                        // the storage permissions requested above.
                        val photoFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), file)
                        var output: OutputStream? = null
                        try {
                            output = FileOutputStream(photoFile)
                            output.write(data)
                            // Closing here and again in finally is harmless, because a second
                            // close on a closed FileOutputStream does nothing.
                            output.close()
                        } catch (e: IOException) {
                            // Routes the failure to the Throwable consumer below, which shows the
                            // save-failed toast.
                            emitter.onError(e)
                        } finally {
                            try {
                                output?.close()
                            } catch (e: IOException) {}
                        }
                        // only a written file is handed on; after onError this is dropped
                        emitter.onNext(photoFile)
                    }
                }).subscribe(object : Consumer<File> {
                    override fun accept(file: File) {
                        // The bean gets the path and the current scale just before it is passed to
                        // the preview screen.
                        evfPreviewBean.photoPath = file.absolutePath
                        evfPreviewBean.scale = scale
                        EVFPreviewActivity.launch(this@EVFActivity, evfPreviewBean)
                    }

                }, Consumer<Throwable> { ToastUtil.showToast(getString(R.string.text_image_save_failed)) })
                // Tying the subscription to the activity means it ends when onDestroy disposes the
                // container.
                disposable.addTo(compositeDisposable)
            }
        })
    }

    private fun initCamera () {
        // 16:9 matches the 1.78 factor that measureCamera and formatEVF apply to the preview
        // height.
        cv_evf_camera.aspectRatio = AspectRatio.parse("16:9")
    }

    private fun startLocation () {
        // Stops the previous client so only the newest listener keeps updating the address.
        if (::locationClient.isInitialized) locationClient.stopLocation()
        locationClient = AMapLocationClient(this)
        locationOption = AMapLocationClientOption()
        locationOption.isNeedAddress = true
        // One fix per start; because startLocation also runs on each permitted onResume, the
        // address refreshes whenever the screen comes back.
        locationOption.isOnceLocation = true
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        locationOption.interval = 2000
        locationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                if (location != null) {
                    // Only errorCode 0 is accepted; any other result leaves the previous address
                    // and coordinates in place.
                    if (location.errorCode == 0) {
                        locationInfo = location
                        tv_evf_address.text = location.address
                        evfPreviewBean.locationDesc = location.address
                        evfPreviewBean.latitude = location.latitude.toString()
                        evfPreviewBean.longitude = location.longitude.toString()
                    }
                }
            }

        })
        locationClient.setLocationOption(locationOption)
        locationClient.startLocation()
    }

    override fun onPause() {
        cv_evf_camera.stop()
        super.onPause()
    }

    /**
     * Clears all eight views first, so exactly one frame and label pair is selected afterwards.
     * For example, focusId 2 selects the 50mm pair, shows "50mm" and sets focusScale to 0.56.
     */
    private fun setFocusSelect (focusId: Int) {
        currentFocus = focusId
        clearAllFocusSelected()
        when (focusId) {
            0 -> {
                tv_evf_focus_28.isSelected = true
                v_evf_focus_28.isSelected = true
                tv_evf_setting_focus.text = "28mm"
                evfPreviewBean.focusScale = 1.0
            }

            1 -> {
                tv_evf_focus_35.isSelected = true
                v_evf_focus_35.isSelected = true
                tv_evf_setting_focus.text = "35mm"
                evfPreviewBean.focusScale = 0.8
            }

            2 -> {
                tv_evf_focus_50.isSelected = true
                v_evf_focus_50.isSelected = true
                tv_evf_setting_focus.text = "50mm"
                evfPreviewBean.focusScale = 0.56
            }

            3 -> {
                tv_evf_focus_85.isSelected = true
                v_evf_focus_85.isSelected = true
                tv_evf_setting_focus.text = "85mm"
                evfPreviewBean.focusScale = 0.3
            }

            else -> {}
        }
        // For an id outside 0 to 3 nothing is selected, and focus keeps the label text that was
        // already shown.
        evfPreviewBean.focus = tv_evf_setting_focus.text.toString()
    }

    private fun clearAllFocusSelected () {
        tv_evf_focus_28.isSelected = false
        v_evf_focus_28.isSelected = false
        tv_evf_focus_35.isSelected = false
        v_evf_focus_35.isSelected = false
        tv_evf_focus_50.isSelected = false
        v_evf_focus_50.isSelected = false
        tv_evf_focus_85.isSelected = false
        v_evf_focus_85.isSelected = false
    }

    private fun initFocus () {
        // Waits for layout so cv_evf_camera.height is no longer 0, then removes itself. Because it
        // runs only once, the layoutParams changes it makes do not trigger another measurement.
        cv_evf_camera.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                cv_evf_camera.viewTreeObserver.removeOnGlobalLayoutListener(this)
                measureCamera()
                // The 28mm frame was already sized at full scale in measureCamera. These three use
                // the same factors as focusScale in setFocusSelect, so each frame matches its
                // label.
                drawFocusWithScale(v_evf_focus_35, 0.8, startFocusWidth, startFocusHeight)
                drawFocusWithScale(v_evf_focus_50, 0.56, startFocusWidth, startFocusHeight)
                drawFocusWithScale(v_evf_focus_85, 0.3, startFocusWidth, startFocusHeight)
                formatEVF(startFocusHeight)
            }

        })
    }

    private fun measureCamera () {
        val focusLayoutParam: RelativeLayout.LayoutParams = v_evf_focus_28.layoutParams as RelativeLayout.LayoutParams
        // widest frame: roughly 16:9 of the preview height
        startFocusWidth = (cv_evf_camera.height * 1.78).toInt()
        startFocusHeight = cv_evf_camera.height

        focusLayoutParam.width = startFocusWidth
        focusLayoutParam.height = startFocusHeight
        // Centering every frame in its parent makes the four outlines nest around one shared
        // center.
        focusLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT)
        v_evf_focus_28.layoutParams = focusLayoutParam
    }

    /**
     * For w 1780, h 1000 and s 0.56 the frame is 996 by 560; toInt drops the fraction.
     */
    private fun drawFocusWithScale (v: View, s: Double, w: Int, h: Int) {
        val lp = v.layoutParams as (RelativeLayout.LayoutParams)
        lp.width = (w * s).toInt()
        lp.height = (h * s).toInt()
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        v.layoutParams = lp
    }

    private fun formatEVF (h: Int) {
        val evfLayoutParam: RelativeLayout.LayoutParams = cv_evf_camera.layoutParams as RelativeLayout.LayoutParams
        evfLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT)
        // Uses the same 1.78 × height as the 28mm frame, so the preview's width equals the widest
        // outline.
        evfLayoutParam.width = (h * 1.78).toInt()
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.btn_evf_setting_focus_down -> {
                // The bounds check keeps the index at 0 or above; the pre-decrement updates the
                // field before it is passed on.
                if (currentFocus - 1 >= 0) {
                    setFocusSelect(--currentFocus)
                }
            }

            R.id.btn_evf_setting_focus_up -> {
                if (currentFocus + 1 <= 3) {
                    setFocusSelect(++currentFocus)
                }
            }

            R.id.iv_shutter -> {
                // The image bytes come back later through the onPictureTaken callback registered
                // in initView.
                cv_evf_camera.takePicture()
            }

            R.id.iv_evf_back -> {
                finish()
            }

            R.id.v_evf_focus_28 -> {
                setFocusSelect(0)
            }

            R.id.v_evf_focus_35 -> {
                setFocusSelect(1)
            }

            R.id.v_evf_focus_50 -> {
                setFocusSelect(2)
            }

            R.id.v_evf_focus_85 -> {
                setFocusSelect(3)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends any photo subscription still held. Anything added to compositeDisposable after this
        // is disposed at once.
        compositeDisposable.dispose()
        // Stops the client made by the latest startLocation call; initView always creates one, so
        // the field is initialized here.
        locationClient.stopLocation()
    }
}
