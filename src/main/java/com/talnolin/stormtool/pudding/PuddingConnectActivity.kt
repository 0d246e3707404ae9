/*
 * Lists the lights a BLE scan finds and connects the one the user taps. devices and the adapter's
 * rows are appended together, so a row's position indexes devices directly. The scan runs while
 * the activity is started and stops in onStop or when a connect begins. A successful connect
 * returns the device as the result and closes the screen. A failure shows a toast and leaves the
 * list in place.
 */
package com.talnolin.stormtool.pudding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.base.BaseActivity
import com.talnolin.stormtool.ble.BleManager
import com.talnolin.stormtool.util.ToastUtil
import com.vise.baseble.callback.IConnectCallback
import com.vise.baseble.callback.IScanCallback
import com.vise.baseble.core.DeviceMirror
import com.vise.baseble.exception.BleException
import com.vise.baseble.model.BluetoothLeDevice

/**
 * Finds the lights in range; the one tapped is connected and handed back to the caller under
 * Constants.INTENT_PUDDING_DEVICE.
 */
class PuddingConnectActivity : BaseActivity() {

    companion object {
        fun launch(activity: Activity) {
            // The result comes back to the caller's onActivityResult under
            // REQUEST_CODE_PUDDING_CONNECT.
            activity.startActivityForResult(Intent(activity, PuddingConnectActivity::class.java), Constants.REQUEST_CODE_PUDDING_CONNECT)
        }
    }

    /**
     * Kept in the same order as the adapter's rows and never reordered or cleared, so row
     * positions stay valid.
     */
    private val devices = ArrayList<BluetoothLeDevice>()
    /**
     * Set in onCreate, before onStart starts the scan whose callback adds rows to it.
     */
    private lateinit var adapter: ArrayAdapter<String>

    private val scanCallback = object : IScanCallback {
        override fun onDeviceFound(device: BluetoothLeDevice) {
            // Skips a device that is already listed, since a scan can report the same device many
            // times. The test uses BluetoothLeDevice's equals.
            if (!devices.contains(device)) {
                devices.add(device)
                adapter.add(device.name + "  " + device.address)
            }
        }

        // Nothing to do when a scan ends; the list keeps what was found.
        override fun onScanFinish() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pudding_connect)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        val list = findViewById<ListView>(R.id.lv_pudding_connect_devices)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> connect(devices[position]) }
    }

    override fun onStart() {
        super.onStart()
        BleManager.getInstance().startScan(scanCallback)
    }

    override fun onStop() {
        super.onStop()
        BleManager.getInstance().stopScan(scanCallback)
    }

    private fun connect(device: BluetoothLeDevice) {
        // Scanning ends before the connection attempt starts.
        BleManager.getInstance().stopScan(scanCallback)
        BleManager.getInstance().connect(device, object : IConnectCallback {
            override fun onConnectSuccess(deviceMirror: DeviceMirror) {
                // Returns the device, not the mirror; later BleManager calls find the mirror again
                // from the device.
                setResult(Activity.RESULT_OK, Intent().putExtra(Constants.INTENT_PUDDING_DEVICE, device))
                finish()
            }

            override fun onConnectFailure(exception: BleException) {
                // The screen stays open so another row can be tapped.
                ToastUtil.showToast(getString(R.string.text_pudding_connect_failed))
            }
        })
    }
}
