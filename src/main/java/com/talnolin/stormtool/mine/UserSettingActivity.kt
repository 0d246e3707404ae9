/*
 * Shows the signed-in user's profile from SessionManager and lets the user edit nickname,
 * position, gender and email, change the avatar, or log out. init builds every AlertDialog once
 * and wires row clicks to them. Confirmed edits go through updateUserInfo or bindEmail, which run
 * the UserApi call on the IO scheduler, update the label on the main thread, and add each
 * subscription to compositeDisposable, which onDestroy disposes. The avatar path runs
 * checkPermission, then imageTypeDialog, then camera or gallery, then a crop, and each result
 * comes back through onActivityResult. saveBitmapFile then re-encodes the cropped image, uploads
 * it with OssUploader and sends the returned URL as "avatar".
 */
package com.talnolin.stormtool.mine

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.UserApi
import com.talnolin.stormtool.base.StormToolbarActivity
import com.talnolin.stormtool.bean.BindMailReq
import com.talnolin.stormtool.upload.OssUploader
import com.talnolin.stormtool.upload.UploadCallback
import com.talnolin.stormtool.util.FrescoImageLoader
import com.talnolin.stormtool.util.PermissionUtil
import com.talnolin.stormtool.util.SessionManager
import com.talnolin.stormtool.util.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_user_setting.*

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class UserSettingActivity : StormToolbarActivity() {

    /**
     * Every dialog is lateinit and is assigned in init, so showing one before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var nickNameDialog: AlertDialog
    private lateinit var emailDialog: AlertDialog
    private lateinit var positionDialog: AlertDialog
    private lateinit var genderDialog: AlertDialog
    /**
     * Shared by the avatar upload and by updateUserInfo's error path. It is built non-cancelable,
     * so only code calls close it.
     */
    private lateinit var progressDialog: AlertDialog
    private lateinit var imageTypeDialog: AlertDialog
    private lateinit var logoutDialog: AlertDialog
    /**
     * Holds every UserApi subscription so that onDestroy can dispose them together and no callback
     * reaches the views after the activity is gone.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun getLayoutId(): Int {
        return R.layout.activity_user_setting
    }


    /**
     * imageTypeDialog is built first, and both paths are set before the avatar listener is
     * attached, because checkPermission and openCamera read them. Both paths name the same "temp"
     * folder under the app's external files dir, and the !! throws if getExternalFilesDir returns
     * null.
     */
    override fun init() {
        initImageTypeDialog()
        captureSavePath = getExternalFilesDir("")!!.absolutePath + "/temp"
        mExtStorageDir = getExternalFilesDir("")!!.absolutePath + "/temp"
        tv_user_setting_nickname.text = SessionManager.getUser().nickname
        tv_user_setting_position.text = SessionManager.getUser().position
        // The email label is set and grayed only when a mail exists; otherwise the layout's own
        // text stays.
        if (!SessionManager.getUser().mail.isNullOrEmpty()) {
            tv_user_setting_email.text = SessionManager.getUser().mail
            tv_user_setting_email.setTextColor(resources.getColor(R.color.newsGray))
        }
        FrescoImageLoader.loadImage(sdv_user_setting_avatar, SessionManager.getUser().avatar)
        // Server sex codes are 0 female, 1 male and 2 not set. Any other value leaves the label as
        // the layout had it.
        when (SessionManager.getUser().sex) {
            0 -> {
                tv_user_setting_gender.text = resources.getString(R.string.text_female)
            }
            1 -> {
                tv_user_setting_gender.text = resources.getString(R.string.text_male)
            }
            2 -> {
                tv_user_setting_gender.text = resources.getString(R.string.text_no_setting)
            }
        }
        initLogoutDialog()
        initNickNameDialog()
        initGenderDialog()
        initPositionDialog()
        initProgressDialog()
        initEmailDialog()
        rl_user_setting_nickname.setOnClickListener { nickNameDialog.show() }
        rl_user_setting_gender.setOnClickListener { genderDialog.show() }
        rl_user_setting_position.setOnClickListener { positionDialog.show() }
        rl_user_setting_email.setOnClickListener { emailDialog.show() }
        rl_user_setting_avatar.setOnClickListener {
            checkPermission()
        }
        tv_logout.setOnClickListener { logoutDialog.show() }

    }

    /**
     * Clears the session and closes this screen only; no other screen is started here.
     */
    private fun doLogout() {
        SessionManager.clear()
        finish()
    }


    private fun initLogoutDialog() {
        logoutDialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.text_logout_attention))
                .setPositiveButton(getString(R.string.text_confirm), { dialog, which ->
                    doLogout()
                    dialog.dismiss()
                })
                .setNegativeButton(getString(R.string.text_cancel), { dialog, which ->
                    dialog.dismiss()
                })
                .create()
    }

    private fun initProgressDialog() {
        progressDialog = AlertDialog.Builder(this)
                .setTitle("上传中。。。")
                .setView(ProgressBar(this))
                .setCancelable(false)
                .create()
    }

    private fun initNickNameDialog() {
        // One EditText is made per dialog and kept, so it still holds the last typed text the next
        // time the dialog opens. An empty entry is sent as an empty string, since no check happens
        // here.
        val editText = EditText(this)
        nickNameDialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.text_please_edit_nickname))
                .setView(editText)
                .setPositiveButton(getString(R.string.text_confirm), { dialog, which ->
                    updateUserInfo("nickname", editText.text.toString().trim(), {
                        // The label shows the same trimmed text that updateUserInfo sent.
                        tv_user_setting_nickname.text = editText.text.toString().trim()
                    })
                    // The dialog closes at once, before the server answers; the label changes only
                    // when onNext arrives.
                    dialog.dismiss()
                })
                .setNegativeButton(getString(R.string.text_cancel), { dialog, which ->
                    dialog.dismiss()
                })
                .create()
    }

    private fun initPositionDialog() {
        val editText = EditText(this)
        positionDialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.text_please_edit_position))
                .setView(editText)
                .setPositiveButton(getString(R.string.text_confirm), { dialog, which ->
                    updateUserInfo("position", editText.text.toString().trim(), {
                        tv_user_setting_position.text = editText.text.toString().trim()
                    })
                    dialog.dismiss()
                })
                .setNegativeButton(getString(R.string.text_cancel), { dialog, which ->
                    dialog.dismiss()
                })
                .create()
    }

    private fun initGenderDialog() {
        // List position and server code run in opposite orders: position 0 (male) sends sex 1 and
        // position 1 (female) sends sex 0, matching the mapping in init. No item sends 2.
        val items = arrayOf(getString(R.string.text_male), getString(R.string.text_female))
        genderDialog = AlertDialog.Builder(this)
                .setItems(items)
                { dialog, which ->
                    when (which) {
                        0 -> {
                            updateUserInfo("sex", 1, {
                                tv_user_setting_gender.text = resources.getString(R.string.text_male)
                            })

                        }
                        1 -> {
                            updateUserInfo("sex", 0, {
                                tv_user_setting_gender.text = resources.getString(R.string.text_female)
                            })
                        }
                    }
                }
                .create()

    }

    private fun initEmailDialog() {
        val editText = EditText(this)
        emailDialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.text_please_edit_email))
                .setView(editText)
                .setPositiveButton(getString(R.string.text_confirm), { dialog, which ->
                    val email = editText.text.toString().trim()
                    // On success the label turns gray and shows the trimmed text, the same styling
                    // init gives a stored mail. On error nothing changes on screen.
                    bindEmail(email, {
                        tv_user_setting_email.setTextColor(resources.getColor(R.color.newsGray))
                        tv_user_setting_email.text = editText.text.toString().trim()
                    })
                    dialog.dismiss()
                })
                .setNegativeButton(getString(R.string.text_cancel), { dialog, which ->
                    dialog.dismiss()
                })
                .create()
    }

    /**
     * Sends a single-key map such as {"sex": 1}. doOnSuccess runs on the main thread for each
     * emission. On failure the label keeps its old value, the error is shown and the avatar
     * upload's progress dialog closes.
     */
    private fun updateUserInfo(key: String, value: Any, doOnSuccess: () -> Unit) {
        // The body is built from one pair, so a nickname edit sends {"nickname": "abc"} and
        // nothing else.
        val updateUserObservable = UserApi.instance().updateUser(mapOf(key to value))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        updateUserObservable.subscribeBy(onNext = {
            doOnSuccess.invoke()
        }, onError = {
            progressDialog.dismiss()
            ToastUtil.showToast(it.message)
        }, onComplete = {
        }).addTo(compositeDisposable)
    }

    /**
     * The email goes wrapped in a BindMailReq rather than through updateUser's key map.
     */
    private fun bindEmail(email: String, doOnSuccess: () -> Unit) {
        val bindMailReq = BindMailReq(email)
        val bindEmailObservable = UserApi.instance().bindMail(bindMailReq)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindEmailObservable.subscribeBy(onNext = {
            doOnSuccess.invoke()
        }, onError = {
        }, onComplete = {
        }).addTo(compositeDisposable)
    }


    private fun checkPermission() {
        // The three permissions are passed with the rationale strings. Of the requester, only
        // request() does anything: it leads on to the picker, while cancel and setListener are
        // empty.
        requestPermissionsWithRationale(getString(R.string.text_attention), getString(R.string.text_camera_request), object : PermissionUtil.PermissionRequester {
            override fun cancel() {
            }

            override fun setListener(listener: PermissionUtil.PermissionListener?) {
            }

            override fun request() {
                // The crop output file is later written into mExtStorageDir, so the folder must
                // exist before any image source is opened.
                if (!File(mExtStorageDir).exists()) {
                    File(mExtStorageDir).mkdirs()
                }
                imageTypeDialog.show()
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun initImageTypeDialog() {

        // Position 0 opens the camera and 1 opens the gallery; the dialog closes before the next
        // activity starts.
        imageTypeDialog = AlertDialog.Builder(this)
                .setItems(arrayOf(getString(R.string.text_take_photo), getString(R.string.text_gallery)), { dialog, which ->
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
                })
                .create()
    }

    private fun openGallery() {
        // ACTION_PICK over external images returns the chosen image's uri in data.data under
        // REQUEST_CODE_ALBUM.
        val openAlbumIntent = Intent(Intent.ACTION_PICK, null)
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(openAlbumIntent, Constants.REQUEST_CODE_ALBUM)
    }

    /**
     * captureFileName is fixed for this instance, so each new photo overwrites the previous
     * capture file.
     */
    private fun openCamera() {
        val file = File(captureSavePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        val out = File(captureSavePath, captureFileName)
        val uri: Uri
        val takePictureIntent: Intent
        // The authority packageName + ".fileprovider" must match a FileProvider declared for the
        // app, or getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7.0+ needs a FileProvider uri
            takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            uri = FileProvider.getUriForFile(this, packageName + ".fileprovider", out)
        } else {
            takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The read-grant flag is added only on the pre-N branch, which passes a plain file
            // uri.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            uri = Uri.fromFile(out)
        }
        // With EXTRA_OUTPUT set, the camera writes the full image to this file, and
        // onActivityResult reads it from there rather than from the result intent.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(takePictureIntent, Constants.REQUEST_CODE_CAMERA)

    }

    /**
     * Re-encodes the cropped bitmap as JPEG at quality 100 into the capture file, overwriting the
     * camera photo, and uploads that file. The upload name follows the pattern AVATAR_DIR + "_" +
     * uid + "_" + millis + ".jpg", so uid 42 gives a name like AVATAR_DIR_42_1234567890123.jpg,
     * with the prefix taken from OssUploader.
     */
    private fun saveBitmapFile(bitmap: Bitmap) {
        val path = "$captureSavePath/$captureFileName"
        val file = File(path)
        try {
            // If opening the stream throws, the catch runs before the progress dialog is shown, so
            // no dialog is left open.
            val bos = BufferedOutputStream(FileOutputStream(file))
            progressDialog.show()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
            // The stream is flushed and closed before the upload starts, so the uploader reads a
            // complete file.
            bos.close()
            val photoName = OssUploader.AVATAR_DIR + "_" + SessionManager.getUser().uid + "_" + System.currentTimeMillis() + ".jpg"
            OssUploader(this).uploadAvatar(file.absolutePath, photoName, object : UploadCallback {
                // The progress dialog stays open until updateUser succeeds. If that call fails,
                // updateUserInfo's onError closes it instead.
                override fun onSuccess(url: String) {
                    updateUserInfo("avatar", url, {
                        progressDialog.dismiss()
                        FrescoImageLoader.loadImage(sdv_user_setting_avatar, url)
                    })
                }

                // The failure message is not shown; the dialog only closes.
                override fun onFailure(msg: String?) {
                    progressDialog.dismiss()
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * 依据文件获取Android系统的ContentUri，避免Android7.0+文件Uri的限制
     */
    private fun getImageContentUri(imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        val cr = contentResolver
        val cursor = cr!!.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=? ",
                arrayOf(filePath), null)
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            // The cursor is closed on each branch before returning.
            cursor.close()
            val baseUri = Uri.parse("content://media/external/images/media")
            return Uri.withAppendedPath(baseUri, "" + id)
        } else {
            cursor?.close()
            if (imageFile.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                return contentResolver!!.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                return null
            }
        }
    }

    /**
     * 剪裁原始的图片
     */
    private fun cropRawPhoto(uri: Uri?) {

        // Asks for a square crop (aspect 1:1) scaled to cropWidth by cropHeight, 480 by 480 by
        // default, written as JPEG to a fresh file in mExtStorageDir.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")// uri是已经选择的图片Uri
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)// 裁剪框比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", cropWidth)// 输出图片大小
        intent.putExtra("outputY", cropHeight)
        intent.putExtra("return-data", true)

        // 当 Intent.EXTRA_OUTPUT 存在时,不返回
        val cropFileName = "temp-" + System.currentTimeMillis() + ".jpg"
        val cropFile = File(mExtStorageDir, cropFileName)
        // Kept in a field because the REQUEST_CODE_CROP result reads it back. It stays null until a
        // crop has been started, and the !! there throws in that case.
        cropOutputUri = Uri.parse("file://" + cropFile.absolutePath)
        // Because the result is written to this file uri, the crop result is read from
        // cropOutputUri instead of from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // A later putExtra with the same key replaces the earlier value, so the cropper receives
        // return-data false.
        intent.putExtra("return-data", false)
        startActivityForResult(intent, Constants.REQUEST_CODE_CROP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK, such as a cancel, skip all handling; super still runs for
        // every result.
        if (resultCode == Activity.RESULT_OK) {
            // 处理返回的图片
            if (requestCode == Constants.REQUEST_CODE_ALBUM) {
                // When data or its uri is null, cropRawPhoto still runs, with a null uri.
                val uri = data?.data
                cropRawPhoto(uri)
            } else if (requestCode == Constants.REQUEST_CODE_CAMERA) {
                // The camera wrote to the file given as EXTRA_OUTPUT in openCamera; the cropper
                // reads it through the same FileProvider uri, as captureFileName is fixed for the
                // life of this instance.
                val captureUri = FileProvider.getUriForFile(this, packageName + ".fileprovider", File("$captureSavePath/$captureFileName"))
                cropRawPhoto(captureUri)
            } else if (requestCode == Constants.REQUEST_CODE_CROP) {
                // Only FileNotFoundException from openInputStream is caught here. A null stream
                // makes the !! throw NullPointerException, which is not caught.
                try {
                    // decodeStream returns null when the file cannot be decoded; nothing is saved then.
                    val bitmap = this.contentResolver!!.openInputStream(this.cropOutputUri!!)!!.use { BitmapFactory.decodeStream(it) }
                    //返回展示
                    bitmap?.let { saveBitmapFile(it) }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any pending update, so no onNext or onError touches the views once the
        // activity is destroyed.
        compositeDisposable.dispose()
    }

    companion object {
        /**
         * These sizes live in the companion, so they are shared by every instance of this
         * activity.
         */
        private var cropWidth = 480
        private var cropHeight = 480
        /**
         * Starts this screen with an explicit intent and no extras, since everything shown comes
         * from SessionManager.
         */
        fun launch(activity: Activity): Unit {
            activity.startActivity(Intent(activity, UserSettingActivity::class.java))
        }
    }

    private lateinit var captureSavePath: String
    private lateinit var mExtStorageDir: String
    private var cropOutputUri: Uri? = null
    /**
     * Computed once, when the instance is constructed, from the current user's uid and the time.
     * openCamera and the REQUEST_CODE_CAMERA branch rebuild the same path from it, so it must not
     * change between the capture and its result.
     */
    private var captureFileName: String = OssUploader.AVATAR_DIR + "_" + SessionManager.getUser().uid + "_" + System.currentTimeMillis() + ".jpg"
}
