/*
 * Lets the user create a new equipment entry or edit an existing one, made of a name, a category
 * key and an uploaded image URL, and sends it through EquipmentApi. The image path runs from
 * camera or gallery to the system crop activity, then decodes the cropped file, saves it again as
 * JPEG and uploads it with OssUploader, whose callback fills imageUrl. chooseFileName and imageUri
 * carry state between these separate activity results and are saved with the instance state, so a
 * recreated screen can still find its files. The submit button sends whatever imageUrl and
 * category hold at that moment, to add or to edit depending on the launch mode.
 */
package com.talnolin.stormtool.equipment

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.EquipmentApi
import com.talnolin.stormtool.base.StormToolbarActivity
import com.talnolin.stormtool.request.AddEquipmentReq
import com.talnolin.stormtool.request.EditEquipmentReq
import com.talnolin.stormtool.upload.OssUploader
import com.talnolin.stormtool.upload.UploadCallback
import com.talnolin.stormtool.util.FrescoImageLoader
import com.talnolin.stormtool.util.PermissionUtil
import com.talnolin.stormtool.util.SessionManager
import com.talnolin.stormtool.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_equipment_list.*
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class AddEquipmentListActivity : StormToolbarActivity() {
    /**
     * Pixel size asked of the crop activity; with aspect 1:1 the result is requested as 480 by
     * 480.
     */
    private var outputX = 480
    private var outputY = 480

    /**
     * Read once in init from the launch Intent; it picks the prefill, the button text and whether
     * submit calls add or edit.
     */
    private var isEditMode = false

    private lateinit var imageTypeDialog: AlertDialog
    private lateinit var categoryList: Array<String>
    private lateinit var categoryDialog: AlertDialog

    /**
     * Set in init to the temp folder under the app's external files dir; the camera capture and
     * the re-saved JPEG both live here under chooseFileName.
     */
    private lateinit var captureSavePath: String
    /**
     * Fixed once per screen, kept across its recreation with imageUri: the camera writes to this
     * name, REQUEST_CODE_CAMERA reads it back, and saveBitmapFile later overwrites the same file
     * with the cropped JPEG.
     */
    private var chooseFileName =
        OssUploader.EQUIPMENT_DIR + '_' + SessionManager.getUser().uid + '_' + System.currentTimeMillis() + ".jpg"
    private var imageUri: Uri? = null
    private var cropDirPath: String? = null

    /**
     * Remote path of the uploaded image: prefilled in edit mode, then replaced by each successful
     * upload.
     */
    private var imageUrl: String? = null
    /**
     * Server-side category key such as "lens", not the localized label that is shown.
     */
    private var category: String? = null

    /**
     * Only set in edit mode; doEditEquipment changes this same object and sends it.
     */
    private var editEquipmentReq: EditEquipmentReq? = null

    /**
     * Both entry points start with REQUEST_CODE_EDIT_EQUIPMENT, and the caller gets RESULT_OK once
     * a save succeeds.
     */
    companion object {
        fun launch(activity: Activity) {
            val intent = Intent(activity, AddEquipmentListActivity::class.java)
            intent.putExtra(Constants.INTENT_EQUIPMENT_MODE, false)
            activity.startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_EQUIPMENT)
        }

        fun launchInEditMode(activity: Activity, editBean: EditEquipmentReq) {
            val intent = Intent(activity, AddEquipmentListActivity::class.java)
            intent.putExtra(Constants.INTENT_EQUIPMENT_MODE, true)
            intent.putExtra(Constants.INTENT_EDIT_EQUIPMENT_BEAN, editBean)
            activity.startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_EQUIPMENT)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_equipment_list
    }

    /**
     * The camera and crop activities can outlive this one, so both file references are kept to
     * match up the later results.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("chooseFileName", chooseFileName)
        outState.putParcelable("imageUri", imageUri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The current value is the default, so a bundle without the key leaves the freshly built
        // name in place.
        chooseFileName = savedInstanceState.getString("chooseFileName", chooseFileName)
        imageUri = savedInstanceState.getParcelable("imageUri")
    }

    override fun init() {
        isEditMode = intent.getBooleanExtra(Constants.INTENT_EQUIPMENT_MODE, false)
        if (isEditMode) {
            // Edit mode expects the bean extra; it is cast without a check.
            editEquipmentReq = intent.getSerializableExtra(Constants.INTENT_EDIT_EQUIPMENT_BEAN) as EditEquipmentReq
            et_add_equipment_name.setText(editEquipmentReq?.title)
            // getCategoryName turns the stored key back into its label, or "" for an unknown key.
            tv_add_equipment_category.text = getCategoryName(editEquipmentReq?.category)
            FrescoImageLoader.loadImage(sdv_add_equipment_image, editEquipmentReq?.image)
            btn_do_add_equipment.text = "修改"
            supportActionBar?.title = "修改器材"

            imageUrl = editEquipmentReq?.image
            category = editEquipmentReq?.category
        }

        // Crop output goes to the same folder as the camera capture.
        this.captureSavePath = this.getExternalFilesDir("").absolutePath + "/temp"
        this.cropDirPath = this.getExternalFilesDir("").absolutePath + "/temp"

        // The order of this array sets the dialog index that initCategoryDialog maps to a key, so
        // both lists must stay in the same order.
        categoryList = arrayOf(
            resources.getString(R.string.text_lens),
            resources.getString(R.string.text_camera),
            resources.getString(R.string.text_light),
            resources.getString(R.string.text_storage),
            resources.getString(R.string.text_tools),
            resources.getString(R.string.text_others)
        )

        initCategoryDialog()
        initImageTypeDialog()

        // Tapping the image starts the chain permission check, source dialog, capture or pick,
        // then crop.
        sdv_add_equipment_image.setOnClickListener {
            checkPermission()
        }

        btn_do_add_equipment.setOnClickListener {
            if (isEditMode) {
                doEditEquipment()
            } else {
                doAddEquipment()
            }
        }

        tv_add_equipment_category.setOnClickListener {
            categoryDialog.show()
        }
    }

    /**
     * Item 0 opens the camera and item 1 the gallery, matching the order of items.
     */
    private fun initImageTypeDialog() {
        val items = arrayOf(resources.getString(R.string.text_take_photo), resources.getString(R.string.text_gallery))
        imageTypeDialog = AlertDialog.Builder(this).setItems(items) { dialog, which ->
            when (which) {
                0 -> {
                    dialog?.dismiss()
                    openCamera()
                }
                1 -> {
                    dialog?.dismiss()
                    openGallery()
                }
            }
        }.create()
    }

    /**
     * Maps the tapped index to a key and shows the label at that index; for example index 2 sets
     * category to "light" and the label to text_light.
     */
    private fun initCategoryDialog() {
        categoryDialog = AlertDialog.Builder(this).setItems(categoryList) { dialog, which ->
            when (which) {
                0 -> {
                    category = "lens"
                }
                1 -> {
                    category = "camera"
                }
                2 -> {
                    category = "light"
                }
                3 -> {
                    category = "storage"
                }
                4 -> {
                    category = "tools"
                }
                5 -> {
                    category = "others"
                }
            }

            tv_add_equipment_category.text = categoryList[which]
            dialog?.dismiss()
        }.create()
    }

    /**
     * Inverse of the mapping in initCategoryDialog, used to prefill the label in edit mode.
     */
    private fun getCategoryName(value: String?): String {
        return when (value) {
            "lens" -> resources.getString(R.string.text_lens)
            "camera" -> resources.getString(R.string.text_camera)
            "light" -> resources.getString(R.string.text_light)
            "storage" -> resources.getString(R.string.text_storage)
            "tools" -> resources.getString(R.string.text_tools)
            "others" -> resources.getString(R.string.text_others)
            else -> ""
        }
    }

    /**
     * The source dialog only opens through the requester's request callback; camera and both
     * storage permissions are passed together.
     */
    private fun checkPermission() {
        requestPermissionsWithRationale(
            resources.getString(R.string.text_attention),
            resources.getString(R.string.text_camera_request),
            object : PermissionUtil.PermissionRequester {
                override fun request() {
                    // 弹出对话框
                    imageTypeDialog.show()
                }

                override fun setListener(listener: PermissionUtil.PermissionListener?) {}
                override fun cancel() {}
            },
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * The picked image's content uri comes back in the result data under REQUEST_CODE_ALBUM and
     * goes straight to cropping.
     */
    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, Constants.REQUEST_CODE_ALBUM)
    }

    /**
     * imageUrl stays null until an upload succeeds, and category stays null until one is chosen.
     * Both are sent as they are. On error the activity stays open and shows the error.
     */
    private fun doAddEquipment() {
        val req = AddEquipmentReq()
        req.image = imageUrl
        req.title = et_add_equipment_name.text.toString().trim()
        req.category = category

        EquipmentApi.instance().add(req)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    ToastUtil.showToast(it.message)
                },
                onNext = {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            )
    }

    /**
     * Title, image and category overwrite the prefilled values, so an unchanged field is sent with
     * its prefilled or last uploaded value.
     */
    private fun doEditEquipment() {
        editEquipmentReq?.title = et_add_equipment_name.text.toString().trim()
        editEquipmentReq?.image = imageUrl
        editEquipmentReq?.category = category
        // On success the caller receives RESULT_OK for REQUEST_CODE_EDIT_EQUIPMENT; on error the
        // screen stays and shows the error.
        EquipmentApi.instance().edit(editEquipmentReq)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    ToastUtil.showToast(it.message)
                },
                onNext = {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Results other than RESULT_OK are ignored, and super is always called.
            when (requestCode) {
                // The gallery result carries its own uri in data, unlike the camera result.
                Constants.REQUEST_CODE_ALBUM -> {
                    cropRawPhoto(data?.data) // 裁剪图片
                }
                Constants.REQUEST_CODE_CAMERA -> {
                    // Rebuilds the exact FileProvider uri openCamera gave the camera, since the
                    // capture result carries no URI of its own.
                    val captureFile = File("$captureSavePath/$chooseFileName")
                    cropRawPhoto(FileProvider.getUriForFile(this, this.packageName + ".fileprovider", captureFile))
                }
                Constants.REQUEST_CODE_CROP -> {
                    // 获取剪切图片的数据
                    // 将文件转换为bmp
                    try {
                        // use closes the stream after decoding.
                        val bmp = contentResolver.openInputStream(imageUri)!!.use { BitmapFactory.decodeStream(it) }
                        // null when the cropped file cannot be decoded
                        bmp?.let { saveBitmapFile(it) }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Looks up the media store content URI of the file, registering the file there if it is not yet known.
     */
    private fun getImageContentUri(imageFile: File): Uri? {
        // Finds the media store row whose DATA column equals this file's absolute path.
        val filePath = imageFile.absolutePath
        val cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(filePath), null
        )

        return if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            val baseUri = Uri.parse("content://media/external/images/media")
            Uri.withAppendedPath(baseUri, "" + id)
        } else {
            cursor?.close()
            // With no matching row, a file that exists is inserted and the uri from the insert is
            // returned; a missing file gives null.
            if (imageFile.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                null
            }
        }
    }

    /**
     * Starts the system crop activity on the given image and arranges for the cropped result to
     * land in a new file under cropDirPath.
     */
    private fun cropRawPhoto(uri: Uri?) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        // Lets the crop activity read a FileProvider or content uri that belongs to this app or
        // the gallery.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", outputX)
        intent.putExtra("outputY", outputY)
        intent.putExtra("return-data", true)

        // This local name shadows the field, so the field keeps naming the camera file while each
        // crop gets its own timestamped temp name.
        val chooseFileName = "temp-" + System.currentTimeMillis() + ".jpg"
        // Stored in the field so onActivityResult can open the cropped file and so it survives
        // recreation.
        imageUri = Uri.parse("file://" + File(cropDirPath, chooseFileName).absolutePath)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // This replaces the earlier "return-data" true, so the cropper writes its result to the
        // file at imageUri instead of returning it in the result Intent; REQUEST_CODE_CROP relies
        // on that.
        intent.putExtra("return-data", false)

        startActivityForResult(intent, Constants.REQUEST_CODE_CROP)
    }

    /**
     * Makes sure the temp folder exists, then asks the camera to write the photo to
     * captureSavePath/chooseFileName.
     */
    private fun openCamera() {
        val captureSavePathDir = File(captureSavePath)
        // 如果目录不存在
        if (!captureSavePathDir.exists()) {
            captureSavePathDir.mkdirs()
        }
        val cameraFile = File(captureSavePath, chooseFileName)
        val intent: Intent
        // Local value only; the imageUri field is not changed here.
        val imageUri: Uri?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            imageUri = Uri.fromFile(cameraFile)
        } else {
            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            imageUri = FileProvider.getUriForFile(this, this.packageName + ".fileprovider", cameraFile)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, Constants.REQUEST_CODE_CAMERA)
    }

    /**
     * Writes the cropped bitmap over captureSavePath/chooseFileName and uploads that file,
     * updating imageUrl and the preview on success.
     */
    private fun saveBitmapFile(bitmap: Bitmap) {
        val file = File("$captureSavePath/$chooseFileName")
        try {
            val outputStream = BufferedOutputStream(FileOutputStream(file))
            // Quality 100 keeps the JPEG as close to the decoded bitmap as the format allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
            // The remote name follows the pattern of chooseFileName with a fresh timestamp, so
            // each upload gets its own name even when the local file is reused.
            val uploadFilePath =
                OssUploader.EQUIPMENT_DIR + '_' + SessionManager.getUser().uid + '_' + System.currentTimeMillis() + ".jpg"
            OssUploader(this).uploadEquipment(
                file.absolutePath,
                uploadFilePath, object : UploadCallback {
                    // imageUrl is set before the preview reload is posted to the UI thread with
                    // runOnUiThread.
                    override fun onSuccess(path: String?) {
                        imageUrl = path
                        runOnUiThread {
                            FrescoImageLoader.loadImage(sdv_add_equipment_image, path)
                        }
                    }

                    // On failure imageUrl keeps its previous value, so the earlier image is what
                    // gets submitted; the failure is shown.
                    override fun onFailure(error: String?) {
                        runOnUiThread { ToastUtil.showToast(error) }
                    }
                }
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
