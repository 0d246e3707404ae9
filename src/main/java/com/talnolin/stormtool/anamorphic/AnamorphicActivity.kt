/*
 * Runs a camera screen that crops the live preview and each saved photo to a wide 2.16:1 frame,
 * using OpenCV to resize frames. Once OpenCV loads in onResume, the camera view is enabled; camera
 * permission starts its preview; onCameraViewStarted then builds the shared sizes, picks a 16:9
 * resolution and turns the torch off. Every frame is resized to the 2.16:1 size scaled to the view
 * width. The shutter button either shoots at once or after a 3 or 10 second countdown. Each
 * captured picture is resized, saved under the storm/anamorphic folder, and the newest file there
 * is shown as a tappable thumbnail.
 */
package com.talnolin.stormtool.anamorphic

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Typeface
import android.hardware.Camera
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.facebook.drawee.view.SimpleDraweeView
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.analytics.AnalyticsManager
import com.talnolin.stormtool.base.BaseActivity
import com.talnolin.stormtool.ext.ViewUtils
import com.talnolin.stormtool.util.BitmapDrawUtil
import com.talnolin.stormtool.util.BitmapLoader
import com.talnolin.stormtool.util.BitmapUtil
import com.talnolin.stormtool.util.FrescoImageLoader
import com.talnolin.stormtool.util.PermissionUtil
import com.talnolin.stormtool.util.ToastUtil
import com.talnolin.stormtool.widget.AnamorphicView
import com.talnolin.stormtool.widget.CameraGuideLine
import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.Utils
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import java.io.File
import java.util.ArrayList

class AnamorphicActivity : BaseActivity(), MediaScannerConnection.MediaScannerConnectionClient, CameraBridgeViewBase.CvCameraViewListener2 {

    /**
     * Created at construction but only invoked by hand from onResume; on success it enables the
     * camera view so frames start reaching onCameraFrame.
     */
    private val loaderCallback = object : BaseLoaderCallback(this) {
        override fun onManagerConnected(status: Int) {
            when (status) {
                LoaderCallbackInterface.SUCCESS -> findViewById<AnamorphicView>(R.id.jcv_camera).enableView()

                else -> super.onManagerConnected(status)
            }
        }
    }

    /**
     * All sizes the camera view reports; needResolutionList keeps only those that are exactly
     * 16:9.
     */
    private var resolutionList: List<Camera.Size>? = null
    private var needResolutionList: List<Camera.Size>? = null
    /**
     * Index into needResolutionList that selectResolution advances when the view ends up with a
     * non-16:9 size; nothing here resets it, so a later camera start resumes from the index
     * already reached.
     */
    private var resolutionIndex = 0

    /**
     * These three are created in onCameraViewStarted and must not be read before it runs, as
     * lateinit access would throw.
     */
    private lateinit var mRgba: Mat
    private lateinit var dSize: Size
    private lateinit var mResize: Mat
    /**
     * Ratio of view width to camera frame width, recomputed on each frame.
     */
    private var mScale = 1f

    private var mediaConn: MediaScannerConnection? = null

    /**
     * The flash, guide line and countdown flags mirror the icons shown and change only through
     * setFlash, setGuideLine and setCountDown.
     */
    private var flashOpen = false
    private var guideLineOpen = false
    private var countDown = 0
    private var countDownTimer: CountDownTimer? = null

    /**
     * Same folder takePic writes to, so loadLatestPreview finds the pictures it saved.
     */
    private val galleryDir = File(Environment.getExternalStorageDirectory().absolutePath + "/storm/anamorphic")
    // path of the latest picture shown in the preview
    private var previewPic = ""
    /**
     * focusBitmap is the overlay drawn for the latest focus tap; focusIconBitmap is the icon,
     * loaded once on first tap and reused.
     */
    private var focusBitmap: Bitmap? = null
    private var focusIconBitmap: Bitmap? = null

    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, AnamorphicActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anamorphic)

        // The views are wired before the permission request, since its granted branch starts the
        // preview on the already configured camera view.
        AnalyticsManager.getInstance().trackEvent(Constants.TOOL_ANAMORPHIC_EVENT)

        initCameraView()
        initView()

        requestCameraPermission()
    }

    private fun initView() {
        val countDownTextView = findViewById<TextView>(R.id.tv_camera_count_down)
        countDownTextView.setTypeface(Typeface.createFromAsset(assets, "fonts/gothamrnd-bold.ttf"))
        findViewById<ImageView>(R.id.iv_set_camera_flash).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setFlash(!flashOpen)
            }
        })
        findViewById<ImageView>(R.id.iv_set_camera_guide_line).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setGuideLine(!guideLineOpen)
            }
        })
        findViewById<ImageView>(R.id.iv_set_camera_count_down).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each tap cycles 0, 3, 10 and back to 0 seconds.
                when (countDown) {
                    0 -> setCountDown(3)
                    3 -> setCountDown(10)
                    10 -> setCountDown(0)
                }
            }
        })
        findViewById<ImageView>(R.id.iv_anamorphic_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<Button>(R.id.btn_anamorphic_shooting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no countdown set the shot is taken at once; otherwise a timer runs first.
                if (countDown == 0)
                    takePic()
                else {
                    // The extra 500 ms keeps integer division from showing one less on the first
                    // tick if it lands a few ms late. With 3 the ticks come near 3500, 2500 and
                    // 1500 ms and show 3, 2, 1; onFinish then shows 0 and shoots. A tap while
                    // counting cancels the running count, so it starts again for one picture.
                    countDownTimer?.cancel()
                    countDownTimer = object : CountDownTimer(countDown * 1000L + 500, 1000) {
                        override fun onFinish() {
                            val countDownView = findViewById<TextView>(R.id.tv_camera_count_down);
                            countDownView.text = "0"
                            ViewUtils.fadeOut(countDownView)
                            takePic()
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            ViewUtils.show(findViewById<TextView>(R.id.tv_camera_count_down))
                            findViewById<TextView>(R.id.tv_camera_count_down).text = (millisUntilFinished / 1000).toString()
                        }
                    }
                    countDownTimer?.start()
                }
            }
        })
        findViewById<SimpleDraweeView>(R.id.sdv_anamorphic_pic_preview).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Nothing has been saved yet, so there is no picture to open.
                if (previewPic.isEmpty())
                    return

                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val uri  = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(this@AnamorphicActivity,
                            this@AnamorphicActivity.packageName + ".fileprovider", File(previewPic))
                } else {
                    Uri.fromFile(File(previewPic));
                }
                intent.setDataAndType(uri, "image/*")
                // Lets the viewing app read the content URI without holding storage permission
                // itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent)
            }
        })
        findViewById<ImageView>(R.id.iv_focus_icon).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
                // Only the first touch of a gesture focuses; moves and ups are still consumed so
                // they reach no other view.
                if (motionEvent.action != MotionEvent.ACTION_DOWN) {
                    return true
                }
                // A fresh transparent overlay the size of the icon view replaces the previous
                // marker, so only one focus marker shows at a time.
                focusBitmap = Bitmap.createBitmap(findViewById<ImageView>(R.id.iv_focus_icon).width
                        , findViewById<ImageView>(R.id.iv_focus_icon).height, Bitmap.Config.ARGB_8888)
                var canvas = Canvas(focusBitmap!!)
                if (focusIconBitmap == null)
                    focusIconBitmap = BitmapLoader.loadBitmap(this@AnamorphicActivity, R.drawable.ic_anamorphic_focus_white)
                // The icon is centred on the touch by subtracting half its size; for a 96-pixel
                // icon and a touch at raw (500, 800) it is drawn from (452, 752).
                BitmapDrawUtil.drawBitmapAt(canvas, focusIconBitmap!!, motionEvent.getRawX().toInt() - focusIconBitmap!!.width / 2
                        , motionEvent.getRawY().toInt() - focusIconBitmap!!.height / 2);
                findViewById<ImageView>(R.id.iv_focus_icon).setImageBitmap(focusBitmap)
                // The last argument is camera frame width over view width, e.g. 1280 / 1920 ≈
                // 0.667, which lets setFocus map view coordinates to frame coordinates.
                findViewById<AnamorphicView>(R.id.jcv_camera).setFocus(motionEvent, findViewById<AnamorphicView>(R.id.jcv_camera).width, findViewById<AnamorphicView>(R.id.jcv_camera).height, findViewById<AnamorphicView>(R.id.jcv_camera).getFrameWidth().toFloat() / findViewById<AnamorphicView>(R.id.jcv_camera).getWidth())
                return true
            }
        })

        // Shows the newest saved picture, if any, as soon as the screen opens.
        loadLatestPreview()
    }

    override fun onResume() {
        super.onResume()

        // initDebug loads the OpenCV native libraries bundled with the app; if it fails the view
        // is never enabled and no frames arrive.
        if (OpenCVLoader.initDebug()) {
            loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    private fun initCameraView() {
        findViewById<AnamorphicView>(R.id.jcv_camera).setVisibility(View.VISIBLE)
        findViewById<AnamorphicView>(R.id.jcv_camera).setCvCameraViewListener(this)
    }


    private fun requestCameraPermission() {
        // With camera access already granted, the preview starts without asking for the storage
        // permissions.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            findViewById<AnamorphicView>(R.id.jcv_camera).startPreview()
        else
            requestPermissionsWithRationale(resources.getString(R.string.text_attention),
                    resources.getString(R.string.text_camera_request),
                    object : PermissionUtil.PermissionListener {
                        override fun onGranted() {
                            findViewById<AnamorphicView>(R.id.jcv_camera).startPreview()
                        }

                        // The screen cannot work without the camera, so refusal closes it.
                        override fun onDenied() {
                            finish()
                        }

                        override fun setListener(requester: PermissionUtil.PermissionRequester?) {

                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Returns null for null input and an empty list when no size is exactly 16:9. The double
     * comparison holds for sizes such as 1920x1080 or 1280x720, whose quotient rounds to the same
     * value as 16/9.0, but drops near sizes such as 854x480.
     */
    private fun filterResolutions(list: List<Camera.Size>?): List<Camera.Size>? {
        if (list == null)
            return null

        val filteredList = ArrayList<Camera.Size>()
        for (item in list) {
            if (item.width.toDouble() / item.height == 16 / 9.0)
                filteredList.add(item)
        }

        return filteredList
    }

    /**
     * Tries needResolutionList from resolutionIndex on; if the view's resulting resolution is not
     * exactly 16:9 it steps to the next entry and recurses, and a toast ends the search once the
     * list is empty or exhausted.
     */
    private fun selectResolution() {
        if(needResolutionList == null || needResolutionList!!.isEmpty()) {
            ToastUtil.showToast("该设备暂不能支持此硬件设备")
            return
        }
        if (resolutionIndex > (needResolutionList!!.size-1)){
            ToastUtil.showToast("该设备暂不能支持此硬件设备")
            return
        }
        findViewById<AnamorphicView>(R.id.jcv_camera).setResolution(needResolutionList!![resolutionIndex])
        if((findViewById<AnamorphicView>(R.id.jcv_camera).resolution.width.toDouble() / findViewById<AnamorphicView>(R.id.jcv_camera).resolution.height) != 16/9.0){
            resolutionIndex+=1;
            selectResolution()
        }

    }

    /**
     * The icon and flashOpen change only when setFlashMode reports success, so a failed request
     * leaves the old state shown.
     */
    private fun setFlash(open: Boolean) {
        if (open) {
            if (findViewById<AnamorphicView>(R.id.jcv_camera).setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)) {
                findViewById<ImageView>(R.id.iv_set_camera_flash).setImageResource(R.drawable.ic_anamorphic_flash_on)
                flashOpen = true
            }
        } else {
            if (findViewById<AnamorphicView>(R.id.jcv_camera).setFlashMode(Camera.Parameters.FLASH_MODE_OFF)) {
                findViewById<ImageView>(R.id.iv_set_camera_flash).setImageResource(R.drawable.ic_anamorphic_flash_off)
                flashOpen = false
            }
        }
    }

    /**
     * Values other than 0, 3 and 10 are ignored and leave the countdown unchanged.
     */
    private fun setCountDown(count: Int) {
        when (count) {
            0 -> {
                countDown = 0
                findViewById<ImageView>(R.id.iv_set_camera_count_down).setImageResource(R.drawable.ic_anamorphic_count_down_off)
            }

            3 -> {
                countDown = 3
                findViewById<ImageView>(R.id.iv_set_camera_count_down).setImageResource(R.drawable.ic_anamorphic_count_down_3)
            }

            10 -> {
                countDown = 10
                findViewById<ImageView>(R.id.iv_set_camera_count_down).setImageResource(R.drawable.ic_anamorphic_count_down_10)
            }
        }
    }

    private fun setGuideLine(open: Boolean) {
        if (open) {
            guideLineOpen = true
            ViewUtils.show(findViewById<CameraGuideLine>(R.id.cgl_guide_line))
        } else {
            guideLineOpen = false
            ViewUtils.hide(findViewById<CameraGuideLine>(R.id.cgl_guide_line))
        }
    }

    /**
     * Runs with the camera frame size each time the view starts, so sizes and resolution are
     * rebuilt on every start.
     */
    override fun onCameraViewStarted(width: Int, height: Int) {
        mRgba = Mat(height, width, CvType.CV_8UC4)
        // output frame size with a 2.16:1 aspect ratio
        dSize = Size(width.toDouble(), width / 2.16)
        mResize = Mat()

        resolutionList = findViewById<AnamorphicView>(R.id.jcv_camera).resolutionList
        needResolutionList = filterResolutions(resolutionList)
        selectResolution()

        // Starts every session with the torch off so flashOpen and the icon match the camera.
        setFlash(false)
    }

    override fun onCameraViewStopped() {
        mRgba.release()
        mResize.release()
    }

    override fun onCameraFrame(inputFrame: CameraBridgeViewBase.CvCameraViewFrame): Mat {
        // For a 1920-wide view showing a 1280-wide frame this is 1.5.
        mScale = findViewById<AnamorphicView>(R.id.jcv_camera).width.toFloat() / findViewById<AnamorphicView>(R.id.jcv_camera).getFrameWidth().toFloat()
        // Scaled from dSize on every frame; dSize itself keeps the 2.16:1 frame size.
        val scaledSize = Size(dSize.width * mScale, dSize.height * mScale)
        val frame = inputFrame.rgba()
        // The resized Mat is reused across frames and returned to the view to draw, which is why
        // it is a field released only in onCameraViewStopped.
        Imgproc.resize(frame, mResize, scaledSize)
        return mResize
    }

    /**
     * Pictures are named with the current time in milliseconds, which loadLatestPreview relies on
     * to find the newest one.
     */
    private fun takePic() {
        val dirPath = Environment.getExternalStorageDirectory().absolutePath + "/storm/anamorphic"
        val fileName = "storm" + System.currentTimeMillis() + ".jpg"
        findViewById<AnamorphicView>(R.id.jcv_camera).capturePicture(dirPath + "/" + fileName, object : AnamorphicView.PictureListener {
            override fun onPictureData(pictureData: ByteArray) {
                // The picture is decoded, converted to a Mat and resized in place to dSize, so the
                // saved file takes the 2.16:1 size built from the preview width, not the full
                // photo size.
                val bitmap = BitmapUtil.decodeBytes(pictureData, BitmapFactory.Options())
                val mat = Mat()
                Utils.bitmapToMat(bitmap, mat)
                Imgproc.resize(mat, mat, dSize)
                val bm = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888)
                Utils.matToBitmap(mat, bm)
                // The Mat and decoded bitmap are freed only after matToBitmap has copied the
                // pixels into bm.
                mat.release()
                bitmap.recycle()
                BitmapUtil.saveBitmap(this@AnamorphicActivity, bm, dirPath, fileName)
                bm.recycle()
                // Refreshes the thumbnail so it shows the picture just saved.
                loadLatestPreview()
            }
        })
    }

    /**
     * Touches not consumed by a child view are passed on as focus requests with the same frame to
     * view scale used by the focus icon.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        findViewById<AnamorphicView>(R.id.jcv_camera).setFocus(event, findViewById<AnamorphicView>(R.id.jcv_camera).width, findViewById<AnamorphicView>(R.id.jcv_camera).height, findViewById<AnamorphicView>(R.id.jcv_camera).getFrameWidth().toFloat() / findViewById<AnamorphicView>(R.id.jcv_camera).getWidth())
        return true
    }

    /**
     * Creates the folder if missing, so the first capture has somewhere to go; an empty folder
     * leaves the thumbnail and previewPic unchanged.
     */
    private fun loadLatestPreview() {
        if (!galleryDir.exists()) {
            galleryDir.mkdirs()
        }
        val files = galleryDir.listFiles()
        if (files != null && files.isNotEmpty()) {
            // Names carry the capture time, so the greatest name is the newest picture.
            val latestFile = files.maxByOrNull { it.name }!!
            previewPic = latestFile.absolutePath
            FrescoImageLoader.loadFileImage(findViewById<SimpleDraweeView>(R.id.sdv_anamorphic_pic_preview), previewPic)
        }
    }

    override fun onMediaScannerConnected() {
        mediaConn?.scanFile(galleryDir.absolutePath + "/" + galleryDir.list()[0], "image/*")
    }

    override fun onScanCompleted(path: String?, uri: Uri?) {
        try {
            System.out.println("URI " + uri)
            if (uri != null) {
                val viewIntent = Intent(Intent.ACTION_VIEW)
                viewIntent.setData(uri)
                startActivity(viewIntent)
            }
        } finally {
            mediaConn?.disconnect()
            mediaConn = null
        }
    }

    /**
     * Cancelling the timer keeps a pending onFinish from calling takePic after the screen is gone;
     * the bitmaps are recycled to free their pixel memory.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (countDownTimer != null)
            countDownTimer!!.cancel()
        if (focusBitmap != null) {
            focusBitmap!!.recycle()
        }
        if (focusIconBitmap != null)
            focusIconBitmap!!.recycle()
    }
}
