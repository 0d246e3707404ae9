/*
 * Drives the Pudding light screens against a light placed in range through ViseBle, and checks the
 * exact hex frames each control writes. connected() opens PuddingConnectActivity from the control
 * screen, picks the light from the list and feeds the connect screen's result back. Every test
 * then acts on the returned control activity. newFrames counts the frames written so far, runs the
 * action, lets the main looper run for 200 ms and returns only the newer frames. The last test
 * sends the shared state through a real QR image and a scanned one.
 */
package com.talnolin.stormtool.pudding

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.skydoves.colorpickerview.ColorPickerView
import com.talnolin.stormtool.AppTest
import com.talnolin.stormtool.R
import com.talnolin.stormtool.firstView
import com.talnolin.stormtool.widget.PuddingColorPicker
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.vise.baseble.ViseBle
import com.vise.baseble.model.BluetoothLeDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.UUID

/**
 * NATIVE mode makes Canvas drawing and bitmap pixels hold real values, which the swatch colour
 * check and the QR encoding and decoding read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PuddingTest : AppTest() {

    private val light = BluetoothLeDevice("Pudding", "C8:FD:19:00:00:01")
    private val service = UUID.fromString("0000ae00-0000-1000-8000-00805ffbb44b")

    /** P1: the light found and connected through PuddingConnectActivity. */
    private fun connected(): PuddingControlActivity {
        ViseBle.getInstance().placeInRange(light, service,
            UUID.fromString("0000ae01-0000-1000-8000-00805ffbb44b"), UUID.fromString("0000ae02-0000-1000-8000-00805ffbb44b"))
        val activity = start(PuddingControlActivity::class.java)
        activity.findViewById<View>(R.id.iv_pudding_control_connect).performClick()
        // The connect screen is started for a result. Its intent is taken from the control
        // activity's queue and used both to start it and to route its result back.
        val open = shadowOf(activity).nextStartedActivityForResult
        val connect = start(PuddingConnectActivity::class.java, open.intent)
        val list = connect.findViewById<ListView>(R.id.lv_pudding_connect_devices)
        // Idling lets the scan post the light to the list; each entry is the name and the address
        // joined by two spaces.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Pudding  C8:FD:19:00:00:01", list.adapter.getItem(0))
        list.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(connect.isFinishing)
        // Robolectric does not deliver a finished activity's result on its own, so the connect
        // screen's result code and intent are handed back to the control activity here.
        shadowOf(activity).receiveResult(open.intent, shadowOf(connect).resultCode, shadowOf(connect).resultIntent)
        // Lets posted connection work finish and write the start frames before any test reads
        // them.
        settle()
        return activity
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    private val mirror get() = ViseBle.getInstance().deviceMirrorPool.getDeviceMirror(light)

    /**
     * Each written byte array becomes one upper-case hex string with two digits per byte. Java's
     * formatter prints a negative Byte as its unsigned value, so 0xAA, stored as -86, still reads
     * AA.
     */
    private fun frames() = mirror.writtenData.map { bytes -> bytes.joinToString("") { "%02X".format(it) } }

    private fun newFrames(action: () -> Unit): List<String> {
        // Counting first and dropping that many later relies on the list only growing, so frames
        // written before the action never appear in the result.
        val before = frames().size
        action()
        settle()
        return frames().drop(before)
    }

    @Test
    fun connectingBindsTheChannelsAndSendsTheStartFrames() {
        connected()
        assertTrue(mirror.isNotifying)
        assertEquals(listOf("AAF2010000000000FF", "AAF4320000000000FF"), frames().takeLast(2))
    }

    @Test
    fun wheelSwatchesAndUserSlotsSendTheirColour() {
        val activity = connected()
        val wheel = activity.findViewById<ColorPickerView>(R.id.cpv_pudding_color_control)
        // The colour frame carries red, green and blue as one byte each after AAF1: red gives FF
        // 00 00 and the green swatch below gives 00 FF 00.
        assertEquals(listOf("AAF1FF000000000000FF"), newFrames { wheel.selectByHsvColor(Color.RED) })
        assertEquals("R:255\nG:0\nB:0", activity.findViewById<TextView>(R.id.tv_pudding_color_select_preview_rgb).text)

        assertEquals(listOf("AAF100FF0000000000FF"), newFrames { activity.findViewById<View>(R.id.pcp_green).performClick() })

        val slot = activity.findViewById<PuddingColorPicker>(R.id.pcp_pick_1)
        // A slot goes through three pickerMode states: a click starts picking, a wheel colour
        // makes it selected, and a swatch click marks it picked.
        slot.performClick()
        assertEquals("picking", slot.pickerMode)
        newFrames { wheel.selectByHsvColor(Color.BLUE) }
        assertEquals("selected", slot.pickerMode)
        activity.findViewById<View>(R.id.pcp_red).performClick()
        assertEquals("picked", slot.pickerMode)
        // each swatch and the stored slot show their colour at the swatch's size, whatever their state
        settle()
        // The slot keeps the wheel's blue, not the red of the swatch clicked after it, as both
        // this pixel check and the last frame show.
        for ((id, colour) in listOf(R.id.pcp_red to Color.RED, R.id.pcp_yellow to Color.YELLOW, R.id.pcp_pick_1 to Color.BLUE)) {
            val swatch = activity.findViewById<View>(id)
            // The width must be 56 dp in pixels to within 1 px; at density 2 that is 112.
            assertEquals(activity.resources.displayMetrics.density * 56, swatch.width.toFloat(), 1f)
            // Each view draws into its own bitmap and the centre pixel must be exactly its colour,
            // so anything drawn for its state has to leave the centre untouched.
            val picture = Bitmap.createBitmap(swatch.width, swatch.height, Bitmap.Config.ARGB_8888).also { swatch.draw(Canvas(it)) }
            assertEquals(colour, picture.getPixel(swatch.width / 2, swatch.height / 2))
        }
        // Clicking a picked slot sends its stored blue as 00 00 FF.
        assertEquals(listOf("AAF10000FF00000000FF"), newFrames { slot.performClick() })
    }

    @Test
    fun brightnessAndColourTemperatureSliders() {
        val activity = connected()
        // setProgress in code still calls the SeekBar listener, with fromUser false, so the app
        // must act on it. The byte after AAF4 is the value in hex: 80 becomes 0x50.
        assertEquals(listOf("AAF4500000000000FF"),
            newFrames { activity.findViewById<SeekBar>(R.id.sb_pudding_control_light).progress = 80 })

        // 50 on the slider is 2500 K + 50 x 60 K = 5500 K (0x157C), after the switch to CCT mode
        assertEquals(listOf("AAF3010000000000FF", "AAF5157C0000000000FF"),
            newFrames { activity.findViewById<SeekBar>(R.id.sb_pudding_control_cct).progress = 50 })
        assertEquals("色温：5500k", activity.findViewById<TextView>(R.id.tv_pudding_control_cct_num).text)

        // a colour picked in CCT mode switches the light back to RGB with a whole mode frame first
        assertEquals(listOf("AAF3020000000000FF", "AAF100FF0000000000FF"),
            newFrames { activity.findViewById<View>(R.id.pcp_green).performClick() })
    }

    @Test
    fun modeTabShowsTheEffectsThatSendTheirCodes() {
        val activity = connected()
        // The mode tab swaps the panels. The RGB panel becomes INVISIBLE, which keeps its space,
        // rather than GONE.
        activity.findViewById<View>(R.id.pct_mode).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nsv_pudding_mode).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.rl_pudding_rgb).visibility)

        // The radio button is looked up inside the police item, so the button of that effect is
        // the one clicked.
        val police = activity.findViewById<View>(R.id.pcmi_mode_police)
        assertEquals(listOf("AAF6090000000000FF"),
            newFrames { police.findViewById<RadioButton>(R.id.rb_pudding_control_sub_mode_two).performClick() })

        activity.findViewById<View>(R.id.pct_color).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_pudding_rgb).visibility)
    }

    @Test
    fun sharedStateScannedBackIsApplied() {
        val activity = connected()
        // These slider values become the state the share QR carries: mode cct, cct 20 and
        // brightness 30.
        activity.findViewById<SeekBar>(R.id.sb_pudding_control_cct).progress = 20
        activity.findViewById<SeekBar>(R.id.sb_pudding_control_light).progress = 30
        settle()

        activity.findViewById<View>(R.id.iv_pudding_control_share).performClick()
        // The QR is the first ImageView in the latest dialog that shows a bitmap. Its pixels go
        // through ZXing's decoder, so the test reads what a camera would.
        val qr = (ShadowDialog.getLatestDialog().firstView(ImageView::class.java) { it.drawable is BitmapDrawable }.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val shared = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        val state = JsonParser.parseString(shared).asJsonObject
        assertEquals("cct", state["mode"].asString)
        // The values are compared as JSON strings, so the shared state stores the slider numbers
        // as text.
        assertEquals("20", state["cct"].asString)
        assertEquals("30", state["brightness"].asString)

        // another phone scans it: a connected light takes the shared state
        val other = connected()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // setScene gives CaptureActivity the picture to scan: the shared text encoded at 144 px
        // and scaled three times to 432 without filtering, so the modules keep sharp edges.
        CaptureActivity.setScene(Bitmap.createScaledBitmap(CodeUtils.createImage(shared, 144, 144, null), 432, 432, false))
        other.findViewById<View>(R.id.iv_pudding_control_scan).performClick()
        val scan = shadowOf(other).nextStartedActivityForResult
        val capture = start(CaptureActivity::class.java, scan.intent)
        // Delivering the capture result applies the state in three frames: CCT mode, then the
        // colour temperature, then brightness 30 as 0x1E.
        val applied = newFrames { shadowOf(other).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).resultIntent) }
        // 20 on the slider is 3700 K (0x0E74)
        assertEquals(listOf("AAF3010000000000FF", "AAF50E740000000000FF", "AAF41E0000000000FF"), applied)

        // a QR code that is not a shared state is refused and sends nothing
        CaptureActivity.setScene(Bitmap.createScaledBitmap(CodeUtils.createImage("https://example.com/", 144, 144, null), 432, 432, false))
        other.findViewById<View>(R.id.iv_pudding_control_scan).performClick()
        val rescan = shadowOf(other).nextStartedActivityForResult
        val recapture = start(CaptureActivity::class.java, rescan.intent)
        // A QR that decodes but is not a shared state must write no frame and must show the
        // failure toast.
        assertEquals(listOf<String>(), newFrames { shadowOf(other).receiveResult(rescan.intent, Activity.RESULT_OK, shadowOf(recapture).resultIntent) })
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast())
    }
}
