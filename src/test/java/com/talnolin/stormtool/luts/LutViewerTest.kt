/*
 * Exercises LutViewerActivity under Robolectric, in landscape and with native graphics. Setup
 * writes a solid-colour PNG and a non-image file into Pictures, drives the picker activity and
 * feeds its result back to the viewer. Tests then open the LUT list on its official or custom tab
 * and sample the filtered bitmap to the right of the divider. The helpers must run in order:
 * openViewer seeds files and starts the screen, pickPhoto loads a picture, lutRows opens the list
 * and waits for real rows, and filteredColor waits for a LUT to finish before reading a pixel.
 * Together they cover price tags, PNG and .cube LUTs, refusal of bad input, the divider slider,
 * export and the paid-LUT gate.
 */
package com.talnolin.stormtool.luts

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity
import com.talnolin.stormtool.AppTest
import com.talnolin.stormtool.Backend
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.event.LutItemSelectEvent
import com.talnolin.stormtool.registerUser
import com.talnolin.stormtool.util.PreferenceHelper
import com.talnolin.stormtool.waitFor
import com.zhihu.matisse.ui.MatisseActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
class LutViewerTest : AppTest() {

    /**
     * Every pixel of scene.png gets this one colour, so any sampled pixel can be compared with a
     * single value. For example, the swap cube should turn (200, 100, 50) into (50, 100, 200).
     */
    private val photoColor = Color.rgb(200, 100, 50)

    /** L1: the photo picked through the Matisse picker from the device's Pictures folder. */
    private fun openWithPhoto(): LutViewerActivity {
        val activity = openViewer()
        pickPhoto(activity, "scene.png")
        // Checks that the pick reached the origin view before any test relies on a loaded picture.
        assertTrue(activity.findViewById<ImageView>(R.id.sdv_lut_viewer_origin).drawable is BitmapDrawable)
        return activity
    }

    private fun openViewer(): LutViewerActivity {
        // Permissions are granted before the screen starts, so permission checks by the screen or
        // the picker succeed without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        FileOutputStream(File(pictures, "scene.png")).use {
            // A 40x30 bitmap erased to photoColor and saved losslessly as PNG keeps the exact
            // colour when decoded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(photoColor) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // A text file with a .png name is listed by the picker but does not decode as an image.
        File(pictures, "broken.png").writeText("not a picture")
        return start(LutViewerActivity::class.java)
    }

    private fun pickPhoto(activity: LutViewerActivity, name: String) {
        // The click should launch the picker for a result; the shadow records that intent rather
        // than running it.
        activity.findViewById<View>(R.id.ll_lut_view_add_origin).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The recorded intent is replayed into a real MatisseActivity so that its file list can be
        // clicked.
        val picker = start(MatisseActivity::class.java, pick.intent)
        val rows = (picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView)
        // Rows are matched by file name, and first throws NoSuchElementException if the named file
        // is not listed.
        val index = (0 until rows.adapter.count).first { (rows.adapter.getItem(it) as File?)?.name == name }
        rows.performItemClick(null, index, index.toLong())
        // The picker's result intent goes back to the viewer with RESULT_OK, as if the picker had
        // finished.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }

    /** Opens the LUT list (on its official tab, loaded from the server), then the given tab. */
    private fun LutViewerActivity.lutRows(official: Boolean): RecyclerView {
        val list = findViewById<RecyclerView>(R.id.rv_lut_viewer_lut_list)
        // Clicking the file-list button while the panel is open closes it, as the paid-export test
        // relies on. So the button is only clicked when the panel is hidden.
        if (findViewById<View>(R.id.rl_lut_viewer_lut_list).visibility != View.VISIBLE) {
            // the hidden list keeps its old rows until the official LUTs it asks for arrive
            var loaded = false
            // The observer flags the next onChanged, so the wait below cannot pass on stale rows
            // left from an earlier opening.
            val arrival = object : RecyclerView.AdapterDataObserver() { override fun onChanged() { loaded = true } }
            list.adapter!!.registerAdapterDataObserver(arrival)
            findViewById<View>(R.id.iv_lut_viewer_lut_file_list).performClick()
            // Waits until the adapter has changed, rows are laid out and a row named 原色 exists,
            // which marks the official tab.
            waitFor("official LUTs") { loaded && list.childCount > 0 && runCatching { list.row("原色") }.isSuccess }
            // Unregistering keeps the observer from outliving this call and flagging later
            // changes.
            list.adapter!!.unregisterAdapterDataObserver(arrival)
        }
        if (!official) {
            // tv_lut_list_costume switches to the custom tab. The 原色 row disappearing is taken as
            // proof that the custom rows replaced the official ones.
            findViewById<View>(R.id.tv_lut_list_costume).performClick()
            waitFor("custom LUTs") { runCatching { list.row("原色") }.isFailure }
        }
        return list
    }

    /**
     * Only laid-out children are searched, so a row outside the visible area is not found and
     * first throws. Children with no name TextView, such as the add row, are skipped by the
     * nullable lookup.
     */
    private fun RecyclerView.row(name: String) = (0 until childCount).map { getChildAt(it) }
        .first { it.findViewById<TextView?>(R.id.tv_lut_item_name)?.text == name }

    /** The filtered picture's colour, right of the before/after divider. */
    private fun LutViewerActivity.filteredColor(): Int {
        val trans = findViewById<ImageView>(R.id.sdv_lut_viewer_trans)
        // The LUT counts as applied once the filtered view is shown and the load status is hidden;
        // sampling earlier could read a stale bitmap.
        waitFor("LUT applied") { trans.visibility == View.VISIBLE && findViewById<View>(R.id.tv_lut_load_status).visibility != View.VISIBLE }
        val bitmap = (trans.drawable as BitmapDrawable).bitmap
        // Samples the rightmost pixel of the middle row, which lies on the filtered side whenever
        // the divider is left of the edge.
        return bitmap.getPixel(bitmap.width - 1, bitmap.height / 2)
    }

    private fun assertColor(expected: Int, actual: Int, tolerance: Int = 2) {
        // The red, green and blue bytes (shifts 16, 8 and 0) must each be within tolerance; alpha
        // is ignored. For example, (228, 102, 27) against (229, 101, 27) passes at tolerance 2 but
        // fails at 0.
        val close = listOf(16, 8, 0).all { abs((expected shr it and 0xff) - (actual shr it and 0xff)) <= tolerance }
        // The message prints both colours as six hex digits, with alpha masked off.
        assertTrue("expected #%06x, was #%06x".format(expected and 0xffffff, actual and 0xffffff), close)
    }

    /**
     * Casts the latest shadowed dialog, so it throws ClassCastException if that dialog is not an
     * AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun officialListShowsPriceTagsAndAppliesAPngLut() {
        val activity = openWithPhoto()
        val list = activity.lutRows(official = true)
        // 黑白 shows its pay tag with the price ￥12, while 暖调 keeps its tag INVISIBLE.
        assertEquals(View.VISIBLE, list.row("黑白").findViewById<View>(R.id.rl_lut_item_pay_tag).visibility)
        assertEquals("￥12", list.row("黑白").findViewById<TextView>(R.id.tv_lut_item_pay_num).text)
        assertEquals(View.INVISIBLE, list.row("暖调").findViewById<View>(R.id.rl_lut_item_pay_tag).visibility)

        // The colour check after the click uses tolerance 0, so the PNG LUT must give the expected
        // colour exactly.
        list.row("暖调").performClick()

        // 16-step warm LUT: (200, 100, 50) takes the entry (204, 102, 51), warmed by 24
        assertColor(Color.rgb(228, 102, 27), activity.filteredColor(), 0)
    }

    private fun cube(name: String, entry: (r: Int, g: Int, b: Int) -> String): File {
        // Creates the Download folder under external storage so that writeText does not fail on a
        // missing folder.
        val file = File(Environment.getExternalStorageDirectory(), "Download/$name").apply { parentFile!!.mkdirs() }
        // LUT_3D_SIZE 2 needs 8 entries. Index i gives r from bit 0, g from bit 1 and b from bit
        // 2, so red varies fastest; for example, i = 6 (binary 110) gives r 0, g 1, b 1.
        file.writeText("# test LUT\nTITLE \"$name\"\nLUT_3D_SIZE 2\n" +
                (0 until 8).joinToString("\n") { entry(it and 1, (it shr 1) and 1, (it shr 2) and 1) } + "\n")
        return file
    }

    /** L5: a .cube file imported through the LFilePicker from the custom tab's add row. */
    private fun importCube(activity: LutViewerActivity, file: File) {
        // The custom tab is opened first because its last row is the add row that is clicked next.
        val rows = activity.lutRows(official = false)
        // The last laid-out child is taken to be the add row.
        rows.getChildAt(rows.childCount - 1).performClick()
        val open = shadowOf(activity).nextStartedActivityForResult
        val picker = start(LFilePickerActivity::class.java, open.intent)
        // The picker's content root is taken as a LinearLayout whose first child is the file
        // ListView and whose second is the confirm Button.
        val list = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).let { (it as LinearLayout).getChildAt(0) as ListView }
        // Checks the item whose path equals the cube's absolute path; first throws if the picker
        // does not list the file.
        list.setItemChecked((0 until list.adapter.count).first { list.adapter.getItem(it) == file.absolutePath }, true)
        ((picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout).getChildAt(1) as Button).performClick()
        // The picker's result goes back to the viewer, which imports the checked file.
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }

    @Test
    fun importedCubeFilesAreListedAndApplied() {
        val identity = cube("identity.cube") { r, g, b -> "$r.0 $g.0 $b.0" }
        // identity maps each corner to itself, while swap exchanges red and blue, so (200, 100,
        // 50) should come out as (50, 100, 200).
        val swap = cube("swap.cube") { r, g, b -> "$b.0 $g.0 $r.0" }
        val activity = openWithPhoto()

        for (file in listOf(identity, swap)) {
            importCube(activity, file)
            // Each import also applies the cube at once. The default tolerance of 2 allows for
            // small rounding differences.
            assertColor(if (file == identity) photoColor else Color.rgb(50, 100, 200), activity.filteredColor())
        }

        // The imported list is stored under SP_SELF_PREF_LIST, so the last import appears in the
        // stored string.
        assertTrue(PreferenceHelper.getString(Constants.SP_SELF_PREF_LIST).contains("swap.cube"))
        val custom = activity.lutRows(official = false)
        // The add row, the last child, is left out, and the names are sorted so the check does not
        // depend on list order.
        assertEquals(listOf("identity.cube", "swap.cube"),
            (0 until custom.childCount - 1).map { custom.getChildAt(it).findViewById<TextView>(R.id.tv_lut_item_name).text.toString() }.sorted())
        // Choosing identity again from the list must undo the swap and bring back the photo
        // colour.
        custom.row("identity.cube").performClick()
        assertColor(photoColor, activity.filteredColor())
    }

    @Test
    fun unreadablePicturesAndLutsAreRefusedAndThePictureStays() {
        // openViewer is used in place of openWithPhoto, so no picture is loaded yet.
        val activity = openViewer()
        val status = activity.findViewById<View>(R.id.tv_lut_load_status)
        // a cube imported before any picture is listed but applies to nothing
        importCube(activity, cube("identity.cube") { r, g, b -> "$r.0 $g.0 $b.0" })
        // The refusal shows as a toast, and the load status stays GONE because nothing started
        // loading.
        assertEquals("请先添加图片", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, status.visibility)
        // a picture that does not decode leaves the viewer waiting for one
        pickPhoto(activity, "broken.png")
        // The add view staying visible means the viewer still holds no picture.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_lut_view_add_origin).visibility)

        // A decodable picture is then picked, so the refusals below can be checked against its
        // colour.
        pickPhoto(activity, "scene.png")
        val malformed = File(Environment.getExternalStorageDirectory(), "Download/malformed.cube")
        // A 1D size header with a single entry serves as the malformed cube. The second attempt
        // posts a selection event for a PNG LUT at none.png under the server's OSS host, and that
        // load is also expected to fail.
        malformed.writeText("LUT_1D_SIZE 2\n0.0 0.0 0.0\n")
        for (load in listOf({ importCube(activity, malformed) },
                { EventBus.getDefault().post(LutItemSelectEvent().apply { seteLutMode(Constants.IMAGE_PNG_FORMAT); seteLutPath("http://${Backend.server.ossHost()}/luts/none.png"); lutSkuId = "" }) })) {
            // The toast is reset before each attempt so that the wait cannot match the toast from
            // the previous attempt.
            ShadowToast.reset()
            load()
            waitFor("load refused") { ShadowToast.getTextOfLatestToast() == "加载失败" }
            // After each refusal the filtered view must still show the unchanged photo colour.
            assertColor(photoColor, activity.filteredColor())
        }
    }

    @Test
    fun sliderMovesTheBeforeAfterDivider() {
        val activity = openWithPhoto()
        activity.lutRows(official = true).row("暖调").performClick()
        activity.filteredColor()
        val trans = (activity.findViewById<ImageView>(R.id.sdv_lut_viewer_trans).drawable as BitmapDrawable).bitmap
        // The probe sits 60 px left of the bitmap's centre. With the divider at its starting
        // place, that pixel is transparent.
        val probe = trans.width / 2 - 60
        assertEquals(0, Color.alpha(trans.getPixel(probe, trans.height / 2)))

        val node = activity.findViewById<View>(R.id.iv_lut_switch_node)
        // A DOWN at x 200 followed by MOVEs to x 100 drags the node left. Afterwards the probe
        // pixel is opaque, meaning the filtered side now covers it.
        node.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 10f, 0))
        repeat(2) { node.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100f, 10f, 0)) }

        assertEquals(255, Color.alpha(trans.getPixel(probe, trans.height / 2)))
    }

    @Test
    fun exportMergedOrSingleToTheGallery() {
        val activity = openWithPhoto()
        activity.lutRows(official = true).row("暖调").performClick()
        activity.filteredColor()
        // Exports are counted as new files in the storm folder under external storage.
        val storm = File(Environment.getExternalStorageDirectory(), "storm")

        for (mode in listOf(R.id.ll_lut_image_export_merge, R.id.ll_lut_image_export_single)) {
            // listFiles returns null while the folder does not exist, which is counted as zero.
            val before = storm.listFiles()?.size ?: 0
            activity.findViewById<View>(R.id.iv_lut_viewer_export).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            // Both merged and single mode must report 导出完成 and add exactly one file each.
            dialog.findViewById<View>(mode).performClick()
            assertEquals("导出完成", dialog.findViewById<TextView>(R.id.tv_lut_image_export_status).text)
            assertEquals(before + 1, storm.listFiles()!!.size)
        }
        // The newest file is the single export. Its centre is checked against the warm colour with
        // a wider tolerance of 6 than the on-screen check.
        val single = BitmapFactory.decodeFile(storm.listFiles()!!.maxByOrNull { it.lastModified() }!!.path)
        assertColor(Color.rgb(228, 102, 27), single.getPixel(single.width / 2, single.height / 2), 6)
    }

    @Test
    fun paidLutExportStaysRefusedUntilPaid() {
        registerUser("13400000001")
        // Stores a custom list holding identity.cube as a JSON map from name to file path, so the
        // custom tab lists it without an import.
        PreferenceHelper.putString(Constants.SP_SELF_PREF_LIST, "{\"identity.cube\":\"${cube("identity.cube") { r, g, b -> "$r.0 $g.0 $b.0" }}\"}")
        val activity = openWithPhoto()
        activity.lutRows(official = true).row("黑白").performClick()
        activity.filteredColor()
        // the custom tab opened and closed with no choice leaves the paid LUT applied
        activity.lutRows(official = false)
        // Clicking the file-list button again closes the open panel with no LUT chosen.
        activity.findViewById<View>(R.id.iv_lut_viewer_lut_file_list).performClick()

        repeat(2) {
            activity.findViewById<View>(R.id.iv_lut_viewer_export).performClick()
            val buy = latestDialog()
            // Exporting the paid LUT brings up this purchase dialog instead of the export choices.
            assertEquals("此LUT为付费产品，导出需要付费购买", buy.findViewById<TextView>(android.R.id.message)!!.text)
            buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The positive button starts payment; the wait looks for a toast containing
            // resultStatus={6001}, the answer given while PayTask is not set to paid.
            waitFor("payment answered") { ShadowToast.getTextOfLatestToast()?.contains("resultStatus={6001}") == true }
            ShadowToast.reset()
            // The purchase dialog is still the latest one, so no export dialog opened. Repeating
            // shows that the refusal holds on a second try.
            assertEquals(buy, ShadowDialog.getLatestDialog())
        }

        // The paid answer is global state, so the finally block resets it even if the wait fails,
        // keeping later tests unpaid.
        PayTask.answerPaidForTest(true)
        try {
            activity.findViewById<View>(R.id.iv_lut_viewer_export).performClick()
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Once payment succeeds, the export dialog with the merge option appears.
            waitFor("export offered") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_lut_image_export_merge) != null }
        } finally {
            PayTask.answerPaidForTest(false)
        }

        // choosing a free custom LUT lifts the refusal
        activity.lutRows(official = false).row("identity.cube").performClick()
        activity.filteredColor()
        activity.findViewById<View>(R.id.iv_lut_viewer_export).performClick()
        // The free custom LUT goes straight to the export choices with no purchase prompt.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_lut_image_export_merge))
    }
}
