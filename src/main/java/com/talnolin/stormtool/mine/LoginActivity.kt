/*
 * The login screen reads a trimmed user name and password and sends them through UserApi.login on
 * an IO thread. Results come back on the main thread, where an error toasts its message and a
 * success stores the user and token in SessionManager and closes the screen. The request shape
 * depends on whether the name contains "@". Every subscription joins one CompositeDisposable,
 * which onDestroy disposes.
 */
package com.talnolin.stormtool.mine

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.UserApi
import com.talnolin.stormtool.base.StormToolbarActivity
import com.talnolin.stormtool.request.UserSignInReq
import com.talnolin.stormtool.util.SessionManager
import com.talnolin.stormtool.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class LoginActivity : StormToolbarActivity() {
    /**
     * Holds each login subscription so onDestroy can cancel in-flight requests before their
     * callbacks reach a destroyed activity.
     */
    private val disposables = CompositeDisposable()
    companion object {
        fun launch(activity: Activity){
            with(activity){
                startActivity(Intent(this,LoginActivity::class.java))
            }
        }
    }
    override fun init() {
        findViewById<TextView>(R.id.tv_login_forget_pwd).setOnClickListener {
            ForgetPwdActivity.launch(this)
        }
        findViewById<TextView>(R.id.tv_login_sign_up).setOnClickListener {
            SignUpActivity.launch(this)
        }
        findViewById<Button>(R.id.btn_do_login).setOnClickListener {
            var userName = findViewById<EditText>(R.id.et_login_user_name).text.toString().trim()
            // A user name containing "@" is treated as a mail address
            if (userName.contains("@")){
                doMailLogin()
            }else{
                doPhoneLogin()
            }
        }
    }

    private fun doPhoneLogin() {
        val userName: String = findViewById<EditText>(R.id.et_login_user_name).text.toString().trim()
        val password: String = findViewById<EditText>(R.id.et_login_password).text.toString().trim()
        // Passes name and password to the constructor positionally, unlike doMailLogin, which sets
        // its properties after an empty constructor.
        val req = UserSignInReq(userName,password)
        UserApi.instance().login(req).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({
                    ToastUtil.showToast(it.message)
                },{
                },{
                    // The session is stored before finish(), so it is already set when the screen
                    // closes.
                    SessionManager.setUser(it.user)
                    SessionManager.setToken(it.token)
                    finish()
                }).addTo(disposables)
    }

    private fun doMailLogin() {
        val userName: String = findViewById<EditText>(R.id.et_login_user_name).text.toString().trim()
        val password: String = findViewById<EditText>(R.id.et_login_password).text.toString().trim()
        val req = UserSignInReq()
        req.password = password
        // The whole trimmed input, including "@", goes into mail.
        req.mail = userName
        UserApi.instance().login(req).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({
                    ToastUtil.showToast(it.message)
                },{
                },{
                    SessionManager.setUser(it.user)
                    SessionManager.setToken(it.token)
                    finish()
                }).addTo(disposables)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any pending login, so no toast or finish() runs afterwards.
        disposables.dispose()
    }
}
