/*
 * End-to-end tests of the equipment screens against the app's backend. Each test registers a fresh
 * user, seeds items through EquipmentApi, drives the list, add/edit, kit and preview activities by
 * clicks, and then checks both the views and what the server returns. Helpers seed the user, open
 * the list in its own-items mode, pick rows and the latest dialog, and flatten the server list
 * across categories.
 */
package com.talnolin.stormtool.equipment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnolin.stormtool.AppTest
import com.talnolin.stormtool.Backend
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.HomeActivity
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.EquipmentApi
import com.talnolin.stormtool.bean.EquipmentBean
import com.talnolin.stormtool.bean.EquipmentPreviewBean
import com.talnolin.stormtool.bean.TotalEquipmentListBean
import com.talnolin.stormtool.registerUser
import com.talnolin.stormtool.request.AddEquipmentReq
import com.talnolin.stormtool.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

class EquipmentTest : AppTest() {

    /**
     * Counter for registration numbers; each userWith call increments it first, so two calls in
     * one test never share a number.
     */
    private var phone = 13500000000L

    /** A signed-in user owning these items: title, category, title, category... */
    private fun userWith(vararg items: String) {
        // The nanoTime remainder adds 0 to 999999 on top of the counter, so separate runs also
        // pick different numbers.
        registerUser((++phone + System.nanoTime() % 1000000).toString())
        // Arguments are taken in pairs, so ("35mm", "lens", "A7", "camera") adds 35mm as lens and
        // A7 as camera; each add is blocked on before any screen opens.
        items.toList().chunked(2).forEach { (title, category) ->
            EquipmentApi.instance().add(AddEquipmentReq().apply { this.title = title; this.category = category }).blockingFirst()
        }
    }

    /**
     * Flattens the per-category groups into one list, keeping group order and item order.
     */
    private fun serverItems() = EquipmentApi.instance().getList().blockingFirst().totalEquipmentList.flatMap { it.singleTypeList }

    /**
     * True adds the INTENT_EQUIPMENT_PREVIEW flag, the own-list mode; the equipment list must then
     * show a row before the activity is returned.
     */
    private fun openList(mine: Boolean): EquipmentListActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), EquipmentListActivity::class.java)
        if (mine) intent.putExtra(Constants.INTENT_EQUIPMENT_PREVIEW, true)
        val activity = start(EquipmentListActivity::class.java, intent)
        waitFor("list") { activity.findViewById<RecyclerView>(R.id.rv_equipment_list_equipments).childCount > 0 }
        return activity
    }

    /**
     * Index counts attached child views, not adapter positions, so it matches item order only
     * while the list is at its top.
     */
    private fun Activity.row(index: Int): View = findViewById<RecyclerView>(R.id.rv_equipment_list_equipments).getChildAt(index)

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun listShowsCategoriesBesideTheEquipmentKeptInStep() {
        // Seeds 20 items. Lens fills adapter positions 0–3, camera 4–6, light 7–12, tools 13–14
        // and others 15–19.
        userWith(*listOf("lens" to 4, "camera" to 3, "light" to 6, "tools" to 2, "others" to 5)
            .flatMap { (c, n) -> (1..n).flatMap { listOf("$c $it", c) } }.toTypedArray())
        val activity = openList(true)
        val categories = activity.findViewById<RecyclerView>(R.id.rv_equipment_list_category)
        val list = activity.findViewById<RecyclerView>(R.id.rv_equipment_list_equipments)
        // A category is selected when its name view's background is plain white; returning every
        // such index makes a double highlight fail too.
        fun highlighted() = (0 until categories.childCount).filter {
            (categories.getChildAt(it).findViewById<TextView>(R.id.tv_equipment_category_name).background as ColorDrawable).color == Color.WHITE
        }
        assertEquals(listOf("镜头", "相机", "灯光", "工具", "其他"),
            (0 until categories.childCount).map { categories.getChildAt(it).findViewById<TextView>(R.id.tv_equipment_category_name).text })
        assertEquals("lens 1", activity.row(0).findViewById<TextView>(R.id.tv_equipment_item_name).text)

        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(8, 0)
        // Position 8 is inside the light block (7–12), so the category list must follow the scroll
        // and highlight index 2 alone.
        waitFor("lights selected by the scroll") { highlighted() == listOf(2) }

        categories.getChildAt(1).performClick()
        // Tapping camera scrolls the list so its first item, position 4, is the first fully
        // visible row.
        waitFor("list at the cameras") { (list.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 4 }
        // The looper is drained after each tap so the scroll it causes has run. The tapped
        // category must still be the only highlight, even tools and others near the end, whose
        // first items need not reach the top.
        for (tapped in listOf(3, 4, 0, 4, 0, 2)) {
            categories.getChildAt(tapped).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(tapped), highlighted())
        }
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(5, 0)
        // A user scroll to position 5, inside camera (4–6), shows that following the scroll still
        // works after the taps.
        waitFor("the user's next scroll selects again") { highlighted() == listOf(1) }
    }

    @Test
    fun selectingItemsShowsTheKitButtonThatOpensTheKitScreen() {
        userWith("35mm", "lens", "A7", "camera")
        val activity = openList(true)
        val kit = activity.findViewById<View>(R.id.iv_do_equipment_preview)
        assertEquals(View.INVISIBLE, kit.visibility)

        // With rows checked, the kit button appears. Its click starts EquipmentListCreateActivity
        // with the checked items grouped by category: lens, then camera.
        activity.row(0).findViewById<CheckBox>(R.id.cb_equipment_item_choose).performClick()
        activity.row(1).findViewById<CheckBox>(R.id.cb_equipment_item_choose).performClick()
        assertEquals(View.VISIBLE, kit.visibility)
        kit.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EquipmentListCreateActivity::class.java.name, started.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val kitList = started.getSerializableExtra(Constants.INTENT_EQUIPMENT_PREVIEW) as ArrayList<TotalEquipmentListBean>
        assertEquals(listOf("lens", "camera"), kitList.map { it.type })

        // Unchecking both rows, in the opposite order, hides the button again.
        activity.row(1).findViewById<CheckBox>(R.id.cb_equipment_item_choose).performClick()
        activity.row(0).findViewById<CheckBox>(R.id.cb_equipment_item_choose).performClick()
        assertEquals(View.INVISIBLE, kit.visibility)
    }

    @Test
    fun deleteOneItemFromTheOwnList() {
        userWith("35mm", "lens", "A7", "camera")
        val activity = openList(true)

        // In own-list mode each row has a delete icon. Tapping row 0 removes 35mm on the server,
        // after which the screen is destroyed.
        activity.row(0).findViewById<View>(R.id.iv_equipment_item_delete).performClick()

        waitFor("removed") { serverItems().map { it.title } == listOf("A7") }
        waitFor("reloaded") { activity.isDestroyed }
    }

    @Test
    fun toolsRowOpensTheListThatDeletesSeveralSelectedItems() {
        userWith("35mm", "lens", "50mm", "lens", "A7", "camera", "LED", "light", "SD", "storage")
        val home = start(HomeActivity::class.java)
        home.findViewById<View>(R.id.rl_tool_equipment).performClick()
        // The intent fired by the home screen's tool row is replayed into a real activity. Here
        // rows carry no delete icon; deletion goes through the checkboxes and the second toolbar
        // icon.
        val activity = start(EquipmentListActivity::class.java, shadowOf(home).nextStartedActivity)
        waitFor("list") { activity.findViewById<RecyclerView>(R.id.rv_equipment_list_equipments).childCount == 5 }
        assertEquals(View.GONE, activity.row(0).findViewById<View>(R.id.iv_equipment_item_delete).visibility)
        // Rows 0, 2 and 4 are 35mm, A7 and SD, so 50mm and LED remain after the dialog is
        // confirmed.
        listOf(0, 2, 4).forEach { activity.row(it).findViewById<CheckBox>(R.id.cb_equipment_item_choose).performClick() }

        activity.findViewById<View>(R.id.iv_toolbar_image_second).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor("removed") { serverItems().map { it.title } == listOf("50mm", "LED") }
    }

    @Test
    fun addAnItemWithNameCategoryAndPhoto() {
        // Camera and storage permissions are granted up front, so no prompt interrupts the flow.
        userWith()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val list = start(EquipmentListActivity::class.java)
        list.findViewById<View>(R.id.iv_toolbar_image).performClick()
        val open = shadowOf(list).nextStartedActivityForResult
        // A controller, not start, keeps the handle that recreate needs below.
        val screen = Robolectric.buildActivity(AddEquipmentListActivity::class.java, open.intent).setup()
        var activity = screen.get()

        activity.findViewById<EditText>(R.id.et_add_equipment_name).setText("Aputure 300d")
        activity.findViewById<View>(R.id.sdv_add_equipment_image).performClick()
        // The dialog's first entry launches capture with an EXTRA_OUTPUT Uri; writing an 8×8 JPEG
        // there plays the camera's part.
        latestDialog().listView.performItemClick(null, 0, 0)
        val capture = shadowOf(activity).nextStartedActivityForResult
        activity.contentResolver.openOutputStream(capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // the screen is made again while the camera, then the cropper, is in front (the phone turned)
        activity = screen.recreate().get()
        // The recreated screen must still know the capture target: the crop it starts has to read
        // a decodable bitmap from it.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(activity.contentResolver.openInputStream(crop.intent.data!!)!!.use { BitmapFactory.decodeStream(it) })
        // The cropper's output is written to its EXTRA_OUTPUT path before a second recreate and
        // the crop result.
        jpeg(File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!))
        activity = screen.recreate().get()
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
        // The upload gets the longer limit, 20000, and counts as done once imageUrl is non-null.
        waitFor("uploaded photo", 20000) { imageUrlOf(activity) != null }

        activity.findViewById<View>(R.id.tv_add_equipment_category).performClick()
        // Category entry 2 is stored as light, as the server check below shows.
        latestDialog().listView.performItemClick(null, 2, 2)
        activity.findViewById<View>(R.id.btn_do_add_equipment).performClick()

        waitFor("added") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val item = serverItems().single()
        assertEquals("Aputure 300d", item.title)
        assertEquals("light", item.category)
        assertNotNull(Backend.server.`object`(item.image))
    }

    @Test
    fun editAnItemFromItsRow() {
        userWith("35mm", "lens")
        val list = openList(true)
        // Tapping a row body opens the add screen prefilled with the item; saving changes only the
        // title and keeps the category.
        list.row(0).performClick()
        val open = shadowOf(list).nextStartedActivityForResult
        val activity = start(AddEquipmentListActivity::class.java, open.intent)
        assertEquals("35mm", activity.findViewById<EditText>(R.id.et_add_equipment_name).text.toString())

        activity.findViewById<EditText>(R.id.et_add_equipment_name).setText("35mm f/1.4")
        activity.findViewById<View>(R.id.btn_do_add_equipment).performClick()

        waitFor("edited") { activity.isFinishing }
        assertEquals(listOf("35mm f/1.4" to "lens"), serverItems().map { it.title to it.category })
    }

    @Test
    fun kitScreenDropsUncheckedItemsAndPreviewSavesTheKitImage() {
        userWith()
        // Twelve items in groups of 5, 4 and 3, so the groups start at positions 0, 5 and 9.
        val kit = arrayListOf(
            TotalEquipmentListBean("lens", (1..5).map { bean(it, "${it}0mm", "lens") }.toMutableList()),
            TotalEquipmentListBean("camera", (6..9).map { bean(it, "A$it", "camera") }.toMutableList()),
            TotalEquipmentListBean("light", (10..12).map { bean(it, "LED $it", "light") }.toMutableList()))
        val create = start(EquipmentListCreateActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EquipmentListCreateActivity::class.java).putExtra(Constants.INTENT_EQUIPMENT_PREVIEW, kit))
        val rows = create.findViewById<RecyclerView>(R.id.rv_equipment_create_equipments)
        waitFor("rows") { rows.childCount >= 2 }
        assertEquals(12, rows.adapter!!.itemCount)
        // each category's title shows once, above its first item, however the rows were bound
        fun titles() = (0 until rows.childCount).map { rows.getChildAdapterPosition(rows.getChildAt(it)) to
            rows.getChildAt(it).findViewById<View>(R.id.rl_equipment_create_title).visibility }
        // Scrolling to the end and back binds recycled holders in both directions before titles
        // are checked.
        for (position in listOf(11, 0)) {
            rows.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            titles().forEach { (row, title) -> assertEquals("row $row", row in listOf(0, 5, 9), title == View.VISIBLE) }
        }
        // Row 1 (20mm) starts checked, so one click unchecks it, and the rebind must not restore
        // the mark.
        val row = rows.findViewHolderForAdapterPosition(1)!!
        row.itemView.findViewById<CheckBox>(R.id.cb_equipment_item_choose).performClick()
        // the row bound again, as when scrolled off and back, keeps what was chosen
        (rows.adapter as EquipmentCreateAdapter).bindViewHolder(row, 1)
        assertFalse(row.itemView.findViewById<CheckBox>(R.id.cb_equipment_item_choose).isChecked)
        create.findViewById<EditText>(R.id.et_equipment_create_location).setText("Studio 2")
        create.findViewById<View>(R.id.btn_do_create_equipment).performClick()

        // The preview gets only checked items in their original groups (20mm gone) plus the typed
        // location.
        val preview = shadowOf(create).nextStartedActivity
        val bean = preview.getSerializableExtra(Constants.INTENT_EQUIPMENT_PREVIEW) as EquipmentPreviewBean
        assertEquals(listOf(listOf("10mm", "30mm", "40mm", "50mm"), listOf("A6", "A7", "A8", "A9"), listOf("LED 10", "LED 11", "LED 12")),
            bean.dataList.map { g -> g.singleTypeList.map { it.title } })
        assertEquals("Studio 2", bean.location)

        val previewActivity = start(EquipmentListPreviewActivity::class.java, preview)
        // Export saves the kit image in the storm folder and closes the screen; the newest file
        // must be 1080 pixels wide.
        previewActivity.findViewById<View>(R.id.rl_equipment_preview_export).performClick()
        waitFor("saved") { previewActivity.isFinishing }
        assertEquals(previewActivity.getString(R.string.text_image_save_to_gallery), ShadowToast.getTextOfLatestToast())
        val saved = File(Environment.getExternalStorageDirectory(), "storm").listFiles()!!.maxByOrNull { it.lastModified() }!!
        assertEquals(1080, BitmapFactory.decodeFile(saved.path).width)
    }

    private fun bean(id: Int, title: String, category: String) = EquipmentBean().apply { this.id = id; this.title = title; this.category = category }

    /**
     * Reads the private imageUrl field by reflection; the String? cast lets null through.
     */
    private fun imageUrlOf(activity: AddEquipmentListActivity): String? =
        AddEquipmentListActivity::class.java.getDeclaredField("imageUrl").apply { isAccessible = true }.get(activity) as String?

    private fun jpeg(file: File): File {
        // Parent folders are created first, then an 8×8 JPEG is written and the same file
        // returned.
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
