/*
 * Drives the account screens under Robolectric against the Backend server. It covers login by
 * phone or by a bound mail, sign-up and password reset with codes the server issues, the settings
 * screen's edits, avatar capture and crop, logout and the about screen. Each test builds its
 * activity, then types into EditTexts and clicks by id through the small helpers. It then waits
 * for the screen to finish or a toast to appear. Results are checked both in SessionManager and by
 * asking UserApi directly.
 */
package com.talnolin.stormtool.mine

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.talnolin.stormtool.AppTest
import com.talnolin.stormtool.Backend
import com.talnolin.stormtool.firstView
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.UserApi
import com.talnolin.stormtool.bean.BindMailReq
import com.talnolin.stormtool.registerUser
import com.talnolin.stormtool.request.UserSignInReq
import com.talnolin.stormtool.util.SessionManager
import com.talnolin.stormtool.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

class AccountsTest : AppTest() {

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun login(name: String, password: String): LoginActivity {
        // setup() takes the activity through create, start and resume, so its views exist before
        // typing.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.type(R.id.et_login_user_name, name)
        activity.type(R.id.et_login_password, password)
        // Only clicks; callers wait for the outcome themselves, since it arrives later.
        activity.click(R.id.btn_do_login)
        return activity
    }

    @Test
    fun logInByPhone() {
        // signIn = false leaves no session, so the login screen is what must create it.
        registerUser("13900000001", "pw123456", signIn = false)

        val activity = login("13900000001", "pw123456")

        // The activity finishing marks success. The session must then hold a user whose nickname
        // is the phone number.
        waitFor("login") { activity.isFinishing }
        assertTrue(SessionManager.isLoggedIn())
        assertEquals("13900000001", SessionManager.getUser().nickname)
    }

    @Test
    fun logInByMailAfterBindingIt() {
        registerUser("13900000002", "pw123456")
        // Binds a mail to the signed-in account over the API, then clears the session so that the
        // login below starts logged out.
        UserApi.instance().bindMail(BindMailReq("cam@storm.example")).blockingFirst()
        SessionManager.clear()

        val activity = login("cam@storm.example", "pw123456")

        waitFor("login") { activity.isFinishing }
        assertEquals("cam@storm.example", SessionManager.getUser().mail)
    }

    @Test
    fun wrongPasswordShowsTheServerMessage() {
        registerUser("13900000003", "pw123456", signIn = false)

        val activity = login("13900000003", "nope")

        // The toast carries the server's own message; the screen stays open and no session is
        // stored.
        waitFor("error toast") { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertFalse(activity.isFinishing)
        assertFalse(SessionManager.isLoggedIn())
    }

    @Test
    fun signUpWithTheCodeThenLogIn() {
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        activity.type(R.id.et_sign_up_phone, "13900000004")
        activity.click(R.id.tv_sign_up_get_verify_code)
        // The button reads 60 s once the countdown has started after a successful code request.
        waitFor("countdown") { activity.findViewById<TextView>(R.id.tv_sign_up_get_verify_code).text == "60 s" }
        assertEquals(activity.getString(R.string.text_send_success), ShadowToast.getTextOfLatestToast())

        // The code is read from the server's record for this phone.
        activity.type(R.id.et_sign_up_verify_code, Backend.server.lastCode("13900000004"))
        activity.type(R.id.et_sign_up_pwd, "pw123456")
        activity.type(R.id.et_sign_up_confirm_pwd, "pw123456")
        activity.click(R.id.btn_do_sign_up)

        waitFor("sign-up") { activity.isFinishing }
        // Logging in over the API with the new password proves that the account was created.
        assertNotNull(UserApi.instance().login(UserSignInReq("13900000004", "pw123456")).blockingFirst().token)
    }

    @Test
    fun signUpRefusesEmptyFieldsAndUnequalPasswords() {
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        // With every field empty, the first refusal names the account. Each later step fills more
        // fields until the next rule fails.
        activity.click(R.id.btn_do_sign_up)
        assertEquals(activity.getString(R.string.text_login_account_hint), ShadowToast.getTextOfLatestToast())

        activity.type(R.id.et_sign_up_phone, "13900000005")
        activity.type(R.id.et_sign_up_verify_code, "123456")
        activity.click(R.id.btn_do_sign_up)
        // With the phone and code given but no password, the password hint is shown.
        assertEquals(activity.getString(R.string.text_login_account_password), ShadowToast.getTextOfLatestToast())

        activity.type(R.id.et_sign_up_pwd, "pw123456")
        activity.type(R.id.et_sign_up_confirm_pwd, "pw654321")
        activity.click(R.id.btn_do_sign_up)
        // Passwords that differ bring the confirm message, and the screen stays open after all
        // three refusals.
        assertEquals(activity.getString(R.string.text_please_confirm_pwd), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun resetAForgottenPassword() {
        registerUser("13900000006", "old12345", signIn = false)
        val activity = Robolectric.buildActivity(ForgetPwdActivity::class.java).setup().get()
        activity.type(R.id.et_forget_pwd_phone, "13900000006")
        activity.click(R.id.tv_forget_pwd_get_verify_code)
        // Polls the server until a code for this phone has been issued.
        waitFor("code") { Backend.server.lastCode("13900000006") != null }

        activity.type(R.id.et_forget_pwd_verify_code, Backend.server.lastCode("13900000006"))
        activity.type(R.id.et_forget_pwd_new_pwd, "new12345")
        activity.type(R.id.et_forget_pwd_confirm_pwd, "new12345")
        activity.click(R.id.btn_do_forget_pwd)

        waitFor("reset") { activity.isFinishing }
        assertEquals(activity.getString(R.string.text_reset_success), ShadowToast.getTextOfLatestToast())
        // The new password logs in over the API, proving that the reset reached the server.
        assertNotNull(UserApi.instance().login(UserSignInReq("13900000006", "new12345")).blockingFirst().token)
    }

    @Test
    fun settingsChangeNicknameGenderAndMail() {
        registerUser("13900000007")
        val activity = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()

        activity.click(R.id.rl_user_setting_nickname)
        // The dialog's first EditText takes the new nickname before the positive button confirms
        // it.
        latestDialog().firstView(EditText::class.java).setText("Ana")
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("nickname") { activity.findViewById<TextView>(R.id.tv_user_setting_nickname).text == "Ana" }

        activity.click(R.id.rl_user_setting_gender)
        // Clicking list item 1 picks the second gender option. The label must then read
        // text_female, and the server later reports sex 0.
        latestDialog().listView.performItemClick(null, 1, 1)
        waitFor("gender") { activity.findViewById<TextView>(R.id.tv_user_setting_gender).text == activity.getString(R.string.text_female) }

        activity.click(R.id.rl_user_setting_email)
        latestDialog().firstView(EditText::class.java).setText("ana@storm.example")
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("mail") { activity.findViewById<TextView>(R.id.tv_user_setting_email).text == "ana@storm.example" }

        val user = UserApi.instance().getUser().blockingFirst()
        assertEquals("Ana", user.nickname)
        assertEquals(0, user.sex)
        assertEquals("ana@storm.example", user.mail)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun avatarFromTheCameraIsCroppedUploadedAndSetOnTheUser() {
        registerUser("13900000008")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(UserSettingActivity::class.java).setup()
        val activity = controller.get()

        activity.click(R.id.rl_user_setting_avatar)
        // Item 0 of the avatar dialog chooses the camera.
        latestDialog().listView.performItemClick(null, 0, 0)
        // the camera app writes its picture through the uri that the screen hands it
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera result goes to the EXTRA_OUTPUT uri. An 8x8 JPEG is written there before
        // RESULT_OK is delivered.
        val photo = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(photo)!!.use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())

        // the system cropper reads that picture and writes its 1:1 output where the screen asked
        val crop = shadowOf(activity).nextStartedActivityForResult
        // The crop request's data uri must point at a decodable picture: the one written above.
        assertNotNull(activity.contentResolver.openInputStream(crop.intent.data!!)!!.use { BitmapFactory.decodeStream(it) })
        // The cropper's output file path comes from the crop intent's own EXTRA_OUTPUT.
        val cropped = File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        // a cropper output that does not decode is not uploaded
        cropped.parentFile!!.mkdirs()
        cropped.writeText("not a picture")
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
        // The user still has no avatar after the undecodable output.
        assertEquals(null, UserApi.instance().getUser().blockingFirst().avatar)
        // A real JPEG is written to the same path and the result is delivered again, which starts
        // the upload.
        jpeg(cropped)
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent())

        // Upload and user update finish later, so this wait is given a larger bound of 20000.
        waitFor("avatar on the user", 20000) { UserApi.instance().getUser().blockingFirst().avatar != null }
        val url = UserApi.instance().getUser().blockingFirst().avatar
        // The avatar URL lies under the server's OSS host in avatar/ with an avatar_ prefix, and
        // the server holds an object for it.
        assertTrue(url, url.startsWith("http://" + Backend.server.ossHost() + "/avatar/avatar_"))
        assertNotNull(Backend.server.`object`(url))
        // The progress dialog shown during the upload must close once it ends.
        waitFor("progress closed") { !latestDialog().isShowing }
    }

    @Test
    fun logOutClearsTheSession() {
        registerUser("13900000009")
        val activity = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()

        activity.click(R.id.tv_logout)
        // Confirming the dialog logs out; the screen finishes and the stored session is gone.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor("logout") { activity.isFinishing }
        assertFalse(SessionManager.isLoggedIn())
    }

    @Test
    fun aboutShowsTheVersion() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Must match 2.1.0, the same value that requests send in the APP-VERSION header.
        assertEquals("2.1.0", activity.findViewById<TextView>(R.id.tv_about_version).text)
    }

    private fun jpeg(file: File): File {
        // Creates the parent folders, writes an 8x8 JPEG and returns the same file.
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
