/*
 * Robolectric tests of the electronic-viewfinder screen and its preview/export screen. They run in
 * landscape with native graphics, so real bitmaps can be drawn, saved and read back pixel by
 * pixel. Before each test, a granted device gets a last known GPS fix, a geocoder shadow holding
 * one address at that fix, and a camera scene for CameraView. openEvf waits for that address to
 * show, shoot returns the EvfPreviewBean passed to the next screen, and openPreview starts that
 * screen with it.
 */
package com.talnolin.stormtool.evf

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.cameraview.CameraView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.talnolin.stormtool.AppTest
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.ShadowDeviceGeocoder
import com.talnolin.stormtool.bean.EvfPreviewBean
import com.talnolin.stormtool.firstView
import com.talnolin.stormtool.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

/**
 * Native mode makes Bitmap, Canvas and JPEG compression do real work, which the pixel and QR
 * checks need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowDeviceGeocoder::class], qualifiers = "land")
class EvfTest : AppTest() {

    private val address = "上海市黄浦区南京东路 1 号"

    @Before
    fun device() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.24; longitude = 121.49; time = System.currentTimeMillis() })
        // PLACES is static, so it is cleared each time and then holds exactly one address at the
        // fix's coordinates.
        ShadowDeviceGeocoder.PLACES.clear()
        ShadowDeviceGeocoder.PLACES.add(Address(Locale.CHINA).apply { latitude = 31.24; longitude = 121.49; setAddressLine(0, address) })
        CameraView.setScene(Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 120, 200)) })
    }

    private fun openEvf(): EVFActivity {
        val activity = start(EVFActivity::class.java)
        // The label matches only once the fix has been reverse-geocoded, so every test starts from
        // a located screen.
        waitFor("located") { activity.findViewById<TextView>(R.id.tv_evf_address).text == address }
        return activity
    }

    private fun shoot(activity: EVFActivity): EvfPreviewBean {
        activity.findViewById<View>(R.id.iv_shutter).performClick()
        // peek leaves the started intent queued for the nextStartedActivity call below.
        waitFor("picture") { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity.getSerializableExtra(Constants.INTENT_EVF_PREVIEW) as EvfPreviewBean
    }

    @Test
    fun focalButtonsAndFramesChooseTheFrameLines() {
        val activity = openEvf()
        val frame28 = activity.findViewById<View>(R.id.v_evf_focus_28)
        // Frame widths mean something only after layout, when the 85mm frame is narrower than the
        // 28mm one.
        waitFor("frames sized") { frame28.width > 0 && activity.findViewById<View>(R.id.v_evf_focus_85).width < frame28.width }

        // Two steps up give 50mm, whose frame height is 28/50 = 0.56 of the 28mm frame's.
        repeat(2) { activity.findViewById<View>(R.id.btn_evf_setting_focus_up).performClick() }

        assertEquals("50mm", activity.findViewById<TextView>(R.id.tv_evf_setting_focus).text)
        assertTrue(activity.findViewById<View>(R.id.v_evf_focus_50).isSelected)
        assertFalse(frame28.isSelected)
        assertEquals(0.56, activity.findViewById<View>(R.id.v_evf_focus_50).height.toDouble() / frame28.height, 0.01)

        // Tapping the 85mm frame selects it, so one step down lands on 50mm again.
        activity.findViewById<View>(R.id.v_evf_focus_85).performClick()
        activity.findViewById<View>(R.id.btn_evf_setting_focus_down).performClick()
        assertEquals("50mm", activity.findViewById<TextView>(R.id.tv_evf_setting_focus).text)
    }

    @Test
    fun shutterWritesThePictureAndOpensThePreviewWithDateAndPlace() {
        val activity = openEvf()
        activity.findViewById<View>(R.id.btn_evf_setting_focus_up).performClick()

        val bean = shoot(activity)

        val picture = BitmapFactory.decodeFile(bean.photoPath)
        // The scene is 4:3, yet the saved picture is 16:9. One step up selects 35mm, and
        // focusScale 0.8 is 28/35.
        assertEquals(16.0 / 9, picture.width.toDouble() / picture.height, 0.01)
        assertEquals("35mm", bean.focus)
        assertEquals(0.8, bean.focusScale, 0.0)
        assertEquals(address, bean.locationDesc)
        assertEquals("31.24", bean.latitude)
        assertEquals(activity.findViewById<TextView>(R.id.tv_evf_setting_date).text, bean.date)
    }

    private fun openPreview(): EVFPreviewActivity {
        val bean = shoot(openEvf())
        val preview = start(EVFPreviewActivity::class.java,
            android.content.Intent(RuntimeEnvironment.getApplication(), EVFPreviewActivity::class.java).putExtra(Constants.INTENT_EVF_PREVIEW, bean))
        // The preview is ready once the QR-style thumbnail has a drawable.
        waitFor("compositions") { preview.findViewById<ImageView>(R.id.iv_evf_preview_mode_qr).drawable != null }
        return preview
    }

    private fun EVFPreviewActivity.qrCode(): ImageView {
        val qrView = EVFPreviewActivity::class.java.getDeclaredField("qrView").apply { isAccessible = true }.get(this) as View
        return qrView.findViewById(R.id.tv_evf_export_qr_image)
    }

    @Test
    fun qrStyleCarriesTheLocationAndTheSwitchTakesItOut() {
        val preview = openPreview()

        val qr = (preview.qrCode().drawable as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // The code is read back with ZXing from the bitmap's pixels. It must hold longitude before
        // latitude, then the geocoded address as the name.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        assertTrue(text, text.startsWith("http://uri.amap.com/marker?position=121.49,31.24&name=$address"))

        // With the switch off, the image is a 144-pixel-wide logo whose centre pixel (72, 72) has
        // a fixed colour.
        preview.findViewById<Switch>(R.id.s_evf_preview_save_location).isChecked = false
        val logo = (preview.qrCode().drawable as BitmapDrawable).bitmap
        assertEquals(144, logo.width)
        assertEquals(Color.rgb(0x1E, 0x88, 0xE5), logo.getPixel(72, 72))
    }

    @Test
    fun locationSwitchedBeforeThePhotoIsReadyGetsTheReadyPhoto() {
        val bean = shoot(openEvf())
        // A TestScheduler replaces the io scheduler, so background photo work runs only on
        // triggerActions. Flipping the switch first covers the case where the photo is not yet
        // loaded.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            val preview = start(EVFPreviewActivity::class.java,
                android.content.Intent(RuntimeEnvironment.getApplication(), EVFPreviewActivity::class.java).putExtra(Constants.INTENT_EVF_PREVIEW, bean))
            preview.findViewById<Switch>(R.id.s_evf_preview_save_location).isChecked = false
            io.triggerActions()
            // Draining the main looper delivers the io results to the views; the shown photo must
            // be unrecycled and 906 pixels tall.
            shadowOf(Looper.getMainLooper()).idle()
            val showView = EVFPreviewActivity::class.java.getDeclaredField("showView").apply { isAccessible = true }.get(preview) as View
            val photo = (showView.findViewById<ImageView>(R.id.iv_evf_export_image).drawable as BitmapDrawable).bitmap
            assertFalse(photo.isRecycled)
            assertEquals(906, photo.height)
        } finally {
            // Resetting in finally keeps the replaced scheduler out of later tests, even when an
            // assertion fails.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun titleEditShowsTheNewTitle() {
        val preview = openPreview()
        preview.findViewById<View>(R.id.ll_evf_preview_title_edit).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.firstView(EditText::class.java).setText("Night Walk")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor("title") { preview.findViewById<TextView>(R.id.tv_evf_preview_title_edit).text == "Night Walk" }
    }

    @Test
    fun exportSavesThePictureOfTheChosenStyleWithTheWholeFrame() {
        // a 16:9 scene, blue with a red band along its top and bottom edges
        CameraView.setScene(Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            // The blue rectangle leaves 36-pixel red bands at the top (rows 0–35) and bottom (rows
            // 864–899).
            Canvas(this).drawRect(0f, 36f, 1600f, 864f, Paint().apply { color = Color.BLUE })
        })
        val preview = openPreview()
        preview.findViewById<View>(R.id.iv_evf_export).performClick()
        // Exporting before any style is chosen only shows a prompt toast.
        assertEquals("请选择导出样式", ShadowToast.getTextOfLatestToast())

        preview.findViewById<RadioButton>(R.id.rb_evf_preview_mode_show).isChecked = true
        preview.findViewById<View>(R.id.iv_evf_export).performClick()

        waitFor("exported") { preview.isFinishing }
        // The newest file in the storm folder is the export, and it must be 1440 wide.
        val saved = File(Environment.getExternalStorageDirectory(), "storm").listFiles()!!.maxByOrNull { it.lastModified() }!!
        val picture = BitmapFactory.decodeFile(saved.path)
        assertEquals(1440, picture.width)
        // In the middle column, red must appear above the first blue pixel and below the last, so
        // neither band was cropped away.
        val column = (0 until picture.height).map { picture.getPixel(picture.width / 2, it) }
        val red = column.indices.filter { Color.red(column[it]) > 150 && Color.blue(column[it]) < 100 }
        val blue = column.indices.filter { Color.blue(column[it]) > 150 && Color.red(column[it]) < 100 }
        assertTrue("both red bands kept", red.any { it < blue.first() } && red.any { it > blue.last() })
    }
}
