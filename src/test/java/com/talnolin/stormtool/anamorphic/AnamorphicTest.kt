/*
 * Drives the anamorphic camera screen on Robolectric with ShadowCameraDevice in a 640x400 dp
 * landscape configuration; the tests draw the shown preview, count the files in the gallery folder
 * and read the camera's parameters. open() waits until the view's camera exists and camera()
 * fetches it by reflection. The gallery is emptied before each test, so file counts start from
 * zero.
 */
package com.talnolin.stormtool.anamorphic

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnolin.stormtool.AppTest
import com.talnolin.stormtool.R
import com.talnolin.stormtool.ShadowCameraDevice
import com.talnolin.stormtool.waitFor
import com.talnolin.stormtool.widget.AnamorphicView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.opencv.android.JavaCameraView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import java.io.File
import java.time.Duration

@Suppress("DEPRECATION")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowCameraDevice::class], qualifiers = "w640dp-h400dp-land")
class AnamorphicTest : AppTest() {

    private val gallery = File(Environment.getExternalStorageDirectory(), "storm/anamorphic")

    @Before
    fun device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // This flat 1600x1200 scene, 4:3, becomes the JPEG of every picture, so the 2.16 ratio
        // checked later must come from the app, not from the input.
        ShadowCameraDevice.scene = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 40)) }
        gallery.deleteRecursively()
    }

    private fun open(): AnamorphicActivity {
        val activity = start(AnamorphicActivity::class.java)
        // The camera may still be closed when setup() returns, so the test polls the view's
        // mCamera until it is set.
        waitFor("camera") { camera(activity) != null }
        return activity
    }

    /**
     * getDeclaredField on JavaCameraView itself, so this works only while mCamera is declared in
     * that class, not in a superclass or in AnamorphicView.
     */
    private fun camera(activity: AnamorphicActivity) =
        JavaCameraView::class.java.getDeclaredField("mCamera").apply { isAccessible = true }
            .get(activity.findViewById<AnamorphicView>(R.id.jcv_camera)) as Camera?

    private fun shoot(activity: AnamorphicActivity): File {
        val before = gallery.listFiles()?.size ?: 0
        activity.findViewById<View>(R.id.btn_anamorphic_shooting).performClick()
        waitFor("picture saved") { (gallery.listFiles()?.size ?: 0) > before }
        // The name that sorts last is taken as the new picture, which holds while file names sort
        // in the order pictures are taken.
        return gallery.listFiles()!!.maxByOrNull { it.name }!!
    }

    @Test
    fun previewFramesAreDesqueezedTo216To1() {
        val activity = open()
        val view = activity.findViewById<AnamorphicView>(R.id.jcv_camera)
        // 1600 means the 1600x900 size ShadowCameraDevice adds was chosen over 640x480.
        assertEquals(1600, view.resolution.width)

        // a grey NV21 frame from the camera
        Shadow.extract<ShadowCamera>(camera(activity)).invokePreviewCallback(ByteArray(1600 * 900 * 3 / 2) { 128.toByte() })
        shadowOf(Looper.getMainLooper()).idle()

        val shown = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // Counts rows down the middle column whose red exceeds 64, which the grey frame's pixels
        // do, so the count is the shown picture's height; e.g. a view 640 px wide must show a band
        // near 296 rows, since 640/296 ≈ 2.16.
        val band = (0 until shown.height).count { Color.red(shown.getPixel(shown.width / 2, it)) > 64 }
        assertEquals(2.16, shown.width.toDouble() / band, 0.02)
    }

    @Test
    fun flashAndGuideLinesToggle() {
        val activity = open()
        activity.findViewById<View>(R.id.iv_set_camera_flash).performClick()
        // Torch is available only because ShadowCameraDevice lists it in flash-mode-values; a
        // second tap returns to off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity)!!.parameters.flashMode)
        activity.findViewById<View>(R.id.iv_set_camera_flash).performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity)!!.parameters.flashMode)

        val guide = activity.findViewById<View>(R.id.cgl_guide_line)
        activity.findViewById<View>(R.id.iv_set_camera_guide_line).performClick()
        assertEquals(View.VISIBLE, guide.visibility)
        activity.findViewById<View>(R.id.iv_set_camera_guide_line).performClick()
        assertEquals(View.INVISIBLE, guide.visibility)
    }

    @Test
    fun selfTimerShootsADesqueezedPictureThatThePreviewOpens() {
        val activity = open()
        activity.findViewById<View>(R.id.iv_set_camera_count_down).performClick()
        activity.findViewById<View>(R.id.btn_anamorphic_shooting).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals("2", activity.findViewById<TextView>(R.id.tv_camera_count_down).text)
        assertEquals(0, gallery.listFiles()?.size ?: 0)
        // a second tap while counting starts the count again, still for one picture
        activity.findViewById<View>(R.id.btn_anamorphic_shooting).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // Showing the same "2" 1.1 s after the second tap as after the first means the count
        // started over instead of running on.
        assertEquals("2", activity.findViewById<TextView>(R.id.tv_camera_count_down).text)
        assertEquals(0, gallery.listFiles()?.size ?: 0)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val picture = gallery.listFiles()!!.single()
        val bitmap = BitmapFactory.decodeFile(picture.path)
        // The scene went in at 1600/1200 ≈ 1.33, and the saved file must measure 2.16 within 0.01.
        assertEquals(2.16, bitmap.width.toDouble() / bitmap.height, 0.01)

        // waitFor in shoot only idles the looper and never moves the simulated clock, so shoot
        // gets its picture only if these two taps leave no delay before shooting.
        repeat(2) { activity.findViewById<View>(R.id.iv_set_camera_count_down).performClick() }
        val newest = shoot(activity)
        activity.findViewById<View>(R.id.sdv_anamorphic_pic_preview).performClick()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.data.toString(), view.data.toString().endsWith(newest.name))
    }

    @Test
    fun tapFocusesOnThatPointOfThePictureAndDrawsTheMark() {
        val activity = open()
        val view = activity.findViewById<AnamorphicView>(R.id.jcv_camera)
        // NV21 uses 12 bits per pixel: 1600 x 900 = 1,440,000 luma bytes plus half that in
        // interleaved chroma gives 2,160,000 bytes, all 128, a neutral grey.
        Shadow.extract<ShadowCamera>(camera(activity)).invokePreviewCallback(ByteArray(1600 * 900 * 3 / 2) { 128.toByte() })
        shadowOf(Looper.getMainLooper()).idle()
        val shown = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val band = (0 until shown.height).filter { Color.red(shown.getPixel(shown.width / 2, it)) > 64 }
        val focus = activity.findViewById<ImageView>(R.id.iv_focus_icon)

        // a quarter into the shown picture both ways, then its very left edge: a whole area, inside the bounds
        for ((tap, centre) in listOf((view.width / 4 to band.first() + band.size / 4) to (-500 to -500),
                (0 to band.first() + band.size / 2) to (-900 to 0))) {
            // Camera.Area coordinates span -1000 to 1000 on both axes: a quarter in gives -1000 +
            // 2000/4 = -500, and the left edge would give -1000, but a 200-wide area must stay
            // inside, so its centre clamps to -1000 + 100 = -900; the band's middle gives 0.
            focus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tap.first.toFloat(), tap.second.toFloat(), 0))
            val area = camera(activity)!!.parameters.focusAreas.single().rect
            assertEquals(200 to 200, area.width() to area.height())
            assertEquals(area.toString(), centre.first.toDouble(), area.centerX().toDouble(), 10.0)
            assertEquals(area.toString(), centre.second.toDouble(), area.centerY().toDouble(), 10.0)
            val mark = (focus.drawable as BitmapDrawable).bitmap
            // The mark's bitmap shares the view's coordinates, so a white pixel 21 px right of the
            // tap places the mark around the tap point.
            assertEquals(Color.WHITE, mark.getPixel(tap.first + 21, tap.second))
        }
        assertTrue(Shadow.extract<ShadowCamera>(camera(activity)).hasRequestedAutoFocus())
    }
}
