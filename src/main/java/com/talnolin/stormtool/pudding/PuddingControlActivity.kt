/*
 * Drives a Bluetooth LE light from one screen by turning colour, brightness, colour-temperature
 * and effect choices into hex command strings. Each string is decoded to bytes and written to
 * `puddingDevice`. The device arrives in `onActivityResult` from the connect screen. That path
 * binds the notify and write channels, then sends RGB mode and the current brightness. The fields
 * `currentMode`, `lightLevel`, `cctLevel` and `red`/`green`/`blue` record what was last sent.
 * `generateQrCodeString` serialises them into the share QR code, and `processShare` replays a
 * scanned code through the same send methods. Switching between rgb and cct sends a mode command
 * first and the payload 100 ms later.
 */
package com.talnolin.stormtool.pudding

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.Toast

import com.google.gson.Gson
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.base.BaseActivity
import com.talnolin.stormtool.bean.PuddingStatusShareBean
import com.talnolin.stormtool.ble.BleManager
import com.talnolin.stormtool.ext.ViewUtils
import com.talnolin.stormtool.util.ColorUtil
import com.talnolin.stormtool.util.PermissionUtil
import com.talnolin.stormtool.widget.ImageSaveHelper
import com.talnolin.stormtool.widget.PuddingColorPicker
import com.skydoves.colorpickerview.listeners.ColorListener
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.vise.baseble.common.PropertyType
import com.vise.baseble.model.BluetoothLeDevice
import com.vise.baseble.utils.HexUtil

import kotlinx.android.synthetic.main.activity_pudding_control.*

import java.util.UUID

class PuddingControlActivity : BaseActivity(), View.OnClickListener {
    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, PuddingControlActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Holds "rgb" or "cct" and changes only inside the delayed runnables of `sendColor` and
     * `sendCct`. A second call within those 100 ms therefore repeats the mode-switch command.
     * Effect buttons using `sendModeCommand` leave it unchanged.
     */
    private var currentMode = "rgb";
    /**
     * Holds the last brightness sent, seeded from the slider before its listener is attached. It
     * is resent after connecting and written into the share code.
     */
    private var lightLevel = 0
    /**
     * Holds slider progress, not kelvin; `sendCct` derives kelvin from it each time it is called.
     */
    private var cctLevel = 0
    /**
     * These are updated only by `showRGB`, which runs from the colour wheel. Preset taps,
     * user-slot taps and scanned codes send colours without changing them, so a share code carries
     * the last wheel colour.
     */
    private var red = 0
    private var green = 0
    private var blue = 0

    /**
     * Stays null until a connect result supplies a device; until then `send` discards every
     * command.
     */
    private var puddingDevice: BluetoothLeDevice? = null
    private lateinit var shareDialog: ImageSaveHelper;

    /**
     * Lookup table for `byteToHex`, producing lowercase digits.
     */
    private val hexDigits = arrayOf(
            "0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9",
            "a", "b", "c", "d", "e", "f")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pudding_control)

        initViewListeners()
        initColorPickers()
    }


    private fun initViewListeners() {
        shareDialog = ImageSaveHelper(this@PuddingControlActivity);

        // These are read before the slider listeners are set, so seeding the fields sends nothing.
        lightLevel = sb_pudding_control_light.progress
        cctLevel = sb_pudding_control_cct.progress

        pct_color.setStatusText("颜色")
        pct_mode.setStatusText("模式")
        pct_color.setTabSelect(true)

        pct_mode.setOnClickListener(this)
        pct_color.setOnClickListener(this)
        iv_pudding_control_share.setOnClickListener(this)
        iv_pudding_control_home.setOnClickListener(this)
        iv_pudding_control_scan.setOnClickListener(this)


        iv_pudding_control_connect.setOnClickListener {
            PuddingConnectActivity.launch(this@PuddingControlActivity)
        }

        // Each wheel selection updates the preview and RGB fields and sends the colour. While a
        // user slot is in picking state, it also stores the colour in that slot. The slot keeps
        // following the wheel until `clearAllPickerStatus` ends picking.
        cpv_pudding_color_control.setColorListener(object : ColorListener {
            override fun onColorSelected(color: Int, fromUser: Boolean) {
                iv_pudding_color_select_preview.setBackgroundColor(color)
                showRGB(color);
                sendColor(color);

                if (pickingColor) {
                    pickingPicker?.setSolidColor(color)
                    pickingPicker?.updateMode("selected")
                }
            }
        })

        // `fromUser` is ignored, so any progress change, user-driven or programmatic, writes a
        // brightness command for every step.
        sb_pudding_control_light.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                sendLight(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        sb_pudding_control_cct.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                sendCct(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        });

        // Each sub-mode button writes its two-digit code in an AAF6 frame. It then clears the
        // selection in the other three groups, leaving one highlighted effect across the list.
        pcmi_mode_white_flash.setItem("白闪", R.drawable.ic_pudding_mode_white_flash)
        pcmi_mode_white_flash.setSubModeOneAction("快闪", View.OnClickListener {
            sendModeCommand("01")
            pcmi_mode_rgb.clearSubModeSelection()
            pcmi_mode_police.clearSubModeSelection()
            pcmi_mode_color_gradient.clearSubModeSelection()
        })

        pcmi_mode_white_flash.setSubModeTwoAction("慢闪", View.OnClickListener {
            sendModeCommand("02")
            pcmi_mode_rgb.clearSubModeSelection()
            pcmi_mode_police.clearSubModeSelection()
            pcmi_mode_color_gradient.clearSubModeSelection()
        })

        pcmi_mode_white_flash.setSubModeThreeAction("呼吸", View.OnClickListener {
            sendModeCommand("03")
            pcmi_mode_rgb.clearSubModeSelection()
            pcmi_mode_police.clearSubModeSelection()
            pcmi_mode_color_gradient.clearSubModeSelection()
        })


        pcmi_mode_rgb.setItem("RGB", R.drawable.ic_pudding_mode_rgb)
        pcmi_mode_rgb.setSubModeOneAction("快变", View.OnClickListener {
            sendModeCommand("04")
            pcmi_mode_white_flash.clearSubModeSelection()
            pcmi_mode_police.clearSubModeSelection()
            pcmi_mode_color_gradient.clearSubModeSelection()
        })

        pcmi_mode_rgb.setSubModeTwoAction("慢变", View.OnClickListener {
            sendModeCommand("05")
            pcmi_mode_white_flash.clearSubModeSelection()
            pcmi_mode_police.clearSubModeSelection()
            pcmi_mode_color_gradient.clearSubModeSelection()
        })

        pcmi_mode_rgb.setSubModeThreeAction("烛光闪烁", View.OnClickListener {
            sendModeCommand("06")
            pcmi_mode_white_flash.clearSubModeSelection()
            pcmi_mode_police.clearSubModeSelection()
            pcmi_mode_color_gradient.clearSubModeSelection()
        })

        pcmi_mode_police.setItem("警灯", R.drawable.ic_pudding_mode_police)
        pcmi_mode_police.setSubModeOneAction("红蓝闪", View.OnClickListener {
            sendModeCommand("07")
            pcmi_mode_white_flash.clearSubModeSelection()
            pcmi_mode_rgb.clearSubModeSelection()
            pcmi_mode_color_gradient.clearSubModeSelection()
        })

        pcmi_mode_police.setSubModeTwoAction("红闪", View.OnClickListener {
            sendModeCommand("09")
            pcmi_mode_white_flash.clearSubModeSelection()
            pcmi_mode_rgb.clearSubModeSelection()
            pcmi_mode_color_gradient.clearSubModeSelection()
        })

        pcmi_mode_police.setSubModeThreeAction("蓝闪", View.OnClickListener {
            sendModeCommand("08")
            pcmi_mode_white_flash.clearSubModeSelection()
            pcmi_mode_rgb.clearSubModeSelection()
            pcmi_mode_color_gradient.clearSubModeSelection()
        })

        pcmi_mode_color_gradient.setItem("颜色渐变", R.drawable.ic_pudding_mode_color_gradient)
        pcmi_mode_color_gradient.setSubModeOneAction("红色渐变", View.OnClickListener {
            sendModeCommand("0A")
            pcmi_mode_white_flash.clearSubModeSelection()
            pcmi_mode_rgb.clearSubModeSelection()
            pcmi_mode_police.clearSubModeSelection()
        })

        pcmi_mode_color_gradient.setSubModeTwoAction("绿色渐变", View.OnClickListener {
            sendModeCommand("0B")
            pcmi_mode_white_flash.clearSubModeSelection()
            pcmi_mode_rgb.clearSubModeSelection()
            pcmi_mode_police.clearSubModeSelection()
        })

        pcmi_mode_color_gradient.setSubModeThreeAction("蓝色渐变", View.OnClickListener {
            sendModeCommand("0C")
            pcmi_mode_white_flash.clearSubModeSelection()
            pcmi_mode_rgb.clearSubModeSelection()
            pcmi_mode_police.clearSubModeSelection()
        })
    }

    /**
     * Gives a preset a fixed colour. A tap clears every picker's state, sends the preset's
     * `defaultColor` and marks it selected. The preview and RGB fields are not touched.
     */
    private fun initSystemColorPicker(picker: PuddingColorPicker, color: Int) {
        picker.setSolidColor(color)
        picker.setSystemDefault(true)

        picker.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clearAllPickerStatus()
                sendColor(picker.defaultColor);
                picker.updateMode("selected")
            }
        })
    }

    /**
     * Names the user slot that currently receives colour-wheel selections; `clearAllPickerStatus`
     * resets both fields.
     */
    private var pickingColor = false
    private var pickingPicker: PuddingColorPicker? = null

    /**
     * `clearAllPickerStatus` runs before the mode is read. A slot in "picking" is therefore seen
     * as "empty" and goes back to picking. A "selected" slot is seen as "picked", so it resends
     * its colour and becomes selected again.
     */
    private fun initUserColorPicker(colorPicker: PuddingColorPicker) {
        colorPicker.setSystemDefault(false)

        colorPicker.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clearAllPickerStatus()

                var picker = v as PuddingColorPicker

                when (picker.getPickerMode()) {
                    "empty" -> {
                        picker.updateMode("picking")
                        pickingColor = true
                        pickingPicker = picker
                    }

                    "picked" -> {
                        // `colorPicker` is the same view as `v`, because the listener is installed
                        // on that view.
                        sendColor(colorPicker.defaultColor);
                        picker.updateMode("selected");
                        if (!picker.isSystemDefault) {
                            pickingColor = true
                            pickingPicker = picker
                        }
                    }
                }

            }
        })
    }

    /**
     * This expects the group to hold at least ten children, each a `PuddingColorPicker`; the cast
     * throws otherwise. It demotes "picking" to "empty" and "selected" to "picked", and leaves
     * other modes as they are.
     */
    private fun clearAllPickerStatus() {
        pickingColor = false;
        pickingPicker = null;

        for (x in 0..9) {
            var picker = gl_pudding_picker_group.getChildAt(x) as PuddingColorPicker
            if (picker.pickerMode == "picking") {
                picker.updateMode("empty")
            } else if (picker.pickerMode == "selected") {
                picker.updateMode("picked")
            }
        }
    }

    /**
     * Sets up five fixed presets and five user slots, which together make the ten children that
     * `clearAllPickerStatus` walks.
     */
    private fun initColorPickers() {
        initSystemColorPicker(pcp_red, 0xffff0000.toInt())
        initSystemColorPicker(pcp_yellow, 0xffffff00.toInt())
        initSystemColorPicker(pcp_green, 0xff00ff00.toInt())
        initSystemColorPicker(pcp_blue, Color.parseColor("#00d3ff"))
        initSystemColorPicker(pcp_pink, Color.parseColor("#ff00f0"))

        initUserColorPicker(pcp_pick_1)
        initUserColorPicker(pcp_pick_2)
        initUserColorPicker(pcp_pick_3)
        initUserColorPicker(pcp_pick_4)
        initUserColorPicker(pcp_pick_5)

    }

    /**
     * Example: 0xff00d3ff gives R:0, G:211, B:255.
     */
    private fun showRGB(color: Int) {
        red = Color.red(color)
        green = Color.green(color)
        blue = Color.blue(color)
        tv_pudding_color_select_preview_rgb.text = "R:" + red + "\n" +
                "G:" + green + "\n" +
                "B:" + blue;
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // The icon switches to connected and stops taking clicks even when the result carries no
        // device extra.
        if (requestCode == Constants.REQUEST_CODE_PUDDING_CONNECT && resultCode == Activity.RESULT_OK) {
            runOnUiThread {
                iv_pudding_control_connect.setImageResource(R.drawable.ic_pudding_status_small_connected)
                iv_pudding_control_connect.setClickable(false)
            }
            puddingDevice = data?.getParcelableExtra<BluetoothLeDevice>(Constants.INTENT_PUDDING_DEVICE);

            // The order matters: channels are bound first, then RGB mode is set, and brightness
            // follows 100 ms later so it is not written right on top of the mode command.
            if (puddingDevice != null) {
                openDevice()

                sendRgbMode()

                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        sendLight(lightLevel)
                    }
                }, 100);
            }
        } else if (requestCode == Constants.REQUEST_CODE_SCAN_QR && resultCode == Activity.RESULT_OK && data != null) {
            val bundle = data.extras
            if (bundle == null) {
                // Returning here skips `super.onActivityResult`.
                return;
            }
            if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                val result = bundle.getString(CodeUtils.RESULT_STRING)

                // Gson syntax errors and `toInt`'s `NumberFormatException` are both
                // `RuntimeException`, so a malformed code shows a toast instead of crashing.
                try {
                    processShare(result)
                } catch (e: RuntimeException) {
                    Toast.makeText(this@PuddingControlActivity, "解析二维码失败", Toast.LENGTH_LONG)
                            .show();
                }

                Log.d("lumidev", "解析结果:" + result);

            } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                Toast.makeText(this@PuddingControlActivity, "解析二维码失败", Toast.LENGTH_LONG)
                        .show();
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * cct holds slider progress rather than kelvin, matching generateQrCodeString, so sendCct can
     * convert it again. Gson throws on text that is not JSON and toInt throws on missing or
     * non-numeric fields, before anything is sent; the caller refuses such a code. Modes other than
     * rgb and cct only restore brightness.
     */
    private fun processShare(content: String) {
        var bean = Gson().fromJson(content, PuddingStatusShareBean::class.java);
        val brightness = bean.brightness.toInt()
        when (bean.mode) {
            "rgb" -> {
                var red = bean.red.toInt()
                var green = bean.green.toInt()
                var blue = bean.blue.toInt()
                sendColor(Color.rgb(red, green, blue))
            }

            "cct" -> {
                sendCct(bean.cct.toInt())
            }
        }

        Handler().postDelayed(object : Runnable {
            override fun run() {
                sendLight(brightness)
            }
        }, 100);
    }


    /**
     * Binds notify on characteristic ae01 and write on ae02 under service ae00, registering notify
     * in between. This runs once per connect result, before any command is written.
     */
    private fun openDevice() {
        BleManager.getInstance().bindChannel(puddingDevice, PropertyType.PROPERTY_NOTIFY,
                UUID.fromString("0000ae00-0000-1000-8000-00805ffbb44b"),
                UUID.fromString("0000ae01-0000-1000-8000-00805ffbb44b"), null);


        BleManager.getInstance().registerNotify(puddingDevice, false);

        BleManager.getInstance()
                .bindChannel(puddingDevice, PropertyType.PROPERTY_WRITE, UUID.fromString("0000ae00-0000-1000-8000-00805ffbb44b"), UUID.fromString("0000ae02-0000-1000-8000-00805ffbb44b"), null);
    }

    /*颜色*/
    private fun sendColor(color: Int) {
        // The frame is AAF1, then the colour hex, then 00000000FF. It is built before any delay,
        // so the delayed send uses the colour from the moment of the call.
        var command = "AAF1" + ColorUtil.toHexString(color) + "00000000FF";
        // Outside rgb mode, AAF302 is sent first and the colour follows 100 ms later, when
        // `currentMode` becomes "rgb".
        if (currentMode != "rgb") {
            send("AAF3020000000000FF")

            Handler().postDelayed(object : Runnable {
                override fun run() {
                    currentMode = "rgb"
                    send(command)
                }
            }, 100);
        } else {
            send(command)
        }
    }

    /**
     * Sent right after connecting. It does not change `currentMode`, which already starts as
     * "rgb".
     */
    private fun sendRgbMode() {
        send("AAF2010000000000FF")
    }

    /*灯光*/
    private fun sendLight(level: Int) {
        // For example, level 200 becomes "c8", giving AAF4c80000000000FF.
        lightLevel = level;
        var str = byteToHex(level);
        send("AAF4" + str + "0000000000FF");
    }

    /*色温*/
    private fun sendCct(cct: Int) {
        cctLevel = cct;
        // Maps progress linearly from 2500 K upward in steps of 60 K. Progress 0 gives 2500 and
        // the frame AAF509c40000000000FF. Progress 50 gives 5500 and the frame
        // AAF5157c0000000000FF.
        var c = cct * 60 + 2500;
        var command =
                "AAF5" + formatCct(c) + "0000000000FF"
        if (currentMode != "cct") {
            send("AAF3010000000000FF")
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    currentMode = "cct"
                    send(command)
                }
            }, 100);
        } else {
            send(command)
        }


        // The label shows the new kelvin at once, even while the mode switch is still waiting out
        // its 100 ms.
        tv_pudding_control_cct_num.text = "色温：" + c + "k"
    }

    private fun send(content: String) {
        // With no device every command, including mode switches, is dropped, yet the state fields
        // are still updated by the callers.
        var device = puddingDevice ?: return
        BleManager.getInstance().write(device, HexUtil.decodeHex(content.toCharArray()))
    }


    private fun sendModeCommand(mode: String) {
        send("AAF6" + mode + "0000000000FF")
    }

    /**
     * Adds exactly one leading zero when the hex text is not four characters. 2500 is "9c4" and
     * becomes "09c4". Values from 4096 to 65535 are already four characters and pass through
     * unchanged.
     */
    private fun formatCct(param: Int): String {
        var str = Integer.toHexString(param);
        if (str.length != 4) {
            str = "0" + str;
        }

        return str;
    }

    /**
     * Negative input wraps by 256, so -1 becomes 255, which is "ff". 200 gives d1 = 12 and d2 = 8,
     * which is "c8". Inputs outside -256..255 index past the table and throw.
     */
    private fun byteToHex(param: Int): String {
        var orig = param
        var result = ""

        if (orig < 0) {
            orig = 256 + orig;
        }

        val d1 = orig / 16;
        val d2 = orig % 16;
        result = hexDigits[d1] + hexDigits[d2];
        return result;
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The two tabs switch between the colour panel and the mode list, and each keeps its
            // own highlight in step.
            R.id.pct_color -> {
                pct_mode.setTabSelect(false)
                pct_color.setTabSelect(true)
                ViewUtils.hide(nsv_pudding_mode)
                ViewUtils.show(rl_pudding_rgb)
            }

            R.id.pct_mode -> {
                pct_color.setTabSelect(false)
                pct_mode.setTabSelect(true)
                ViewUtils.show(nsv_pudding_mode)
                ViewUtils.hide(rl_pudding_rgb)
            }

            R.id.iv_pudding_control_scan -> {
                // `request` opens the scanner for a result handled by the QR branch of
                // `onActivityResult`. `cancel` closes this whole screen.
                requestPermissionsWithRationale(resources.getString(R.string.text_attention), resources.getString(R.string.text_camera_request), object : PermissionUtil.PermissionRequester {
                    override fun setListener(listener: PermissionUtil.PermissionListener?) {

                    }

                    override fun request() {
                        val intent = Intent(this@PuddingControlActivity, CaptureActivity::class.java)
                        startActivityForResult(intent, Constants.REQUEST_CODE_SCAN_QR)
                    }

                    override fun cancel() {
                        finish();
                    }

                }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            R.id.iv_pudding_control_home -> {
                finish();
            }

            // The QR image is 144×144 pixels and encodes the JSON from `generateQrCodeString`.
            R.id.iv_pudding_control_share -> {
                shareDialog.buildDialog();
                shareDialog.setBitmap(CodeUtils.createImage(generateQrCodeString(), 144, 144, null));
                shareDialog.show();
            }
        }
    }

    /**
     * All numbers are stored as strings, and `processShare` reads them back with `toInt`. `mode`
     * is "rgb" or "cct", since effect commands are not recorded. Only those two values restore a
     * colour or colour temperature on the receiving side.
     */
    private fun generateQrCodeString(): String {
        var bean = PuddingStatusShareBean();
        bean.blue = blue.toString()
        bean.red = red.toString();
        bean.green = green.toString();
        bean.cct = cctLevel.toString();
        bean.brightness = lightLevel.toString();
        bean.mode = currentMode;
        return Gson().toJson(bean);
    }
}
