/*
 * Runs a sign-up screen: the user asks for a verification code for a phone number, then submits
 * the phone, code and password to UserApi. A successful code request starts a once-per-second
 * countdown that shows the seconds left on the code button and keeps it unclickable. The posted
 * Runnable decrements second, and the handler reads second to draw the label. Request
 * subscriptions are collected in disposables, and both they and pending handler work are cleared
 * in onDestroy.
 */
package com.talnolin.stormtool.mine

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View

import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.UserApi
import com.talnolin.stormtool.base.StormToolbarActivity
import com.talnolin.stormtool.request.UserGetCodeReq
import com.talnolin.stormtool.request.UserSignUpReq
import com.talnolin.stormtool.util.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUpActivity : StormToolbarActivity(), View.OnClickListener {
    private var second = 0
    // Starts one above the shown count because each tick decrements before it displays, so the
    // first label reads "60 s".
    private val COUNT_DOWN = 61
    private val disposables = CompositeDisposable()
    // Created on the main thread, so its messages and the countdown Runnable run on the UI thread;
    // it only renders and never changes second.
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                Constants.MSG_COUNT_DOWN -> {
                    if (second > 0) {
                        tv_sign_up_get_verify_code.text = "$second s"
                        tv_sign_up_get_verify_code.isClickable = false
                    } else {
                        tv_sign_up_get_verify_code.text = "发送验证码"
                        tv_sign_up_get_verify_code.isClickable = true
                    }
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_sign_up
    // Both views route to onClick, which dispatches by view id.
    override fun init() {
        tv_sign_up_get_verify_code.setOnClickListener(this)
        btn_do_sign_up.setOnClickListener(this)
    }

    // Ticks once per second and refreshes the button until the countdown drops below zero.
    private fun startCountDown() {
        second = COUNT_DOWN
        // a second code before the first count ends restarts the count instead of running two
        handler.removeCallbacksAndMessages(null)
        handler.post(object : Runnable {
            override fun run() {
                // Trace: 61→60 shows "60 s" … 1 shows "1 s"; at 0 the label and clickability are
                // restored; one more tick runs at -1, repeats the reset branch, and posts nothing
                // further.
                second -= 1
                handler.sendEmptyMessage(Constants.MSG_COUNT_DOWN)
                if (second >= 0) {
                    handler.postDelayed(this, 1000)
                }
            }
        })
    }

    private fun doSignUp() {
        // Input is trimmed first, so whitespace-only fields count as empty.
        val phone = et_sign_up_phone.text.trim().toString()
        val verify = et_sign_up_verify_code.text.trim().toString()
        val passWord = et_sign_up_pwd.text.trim().toString()
        val confirmPassWord = et_sign_up_confirm_pwd.text.trim().toString()
        // Checks run in order; the first failure shows its toast and no request is sent.
        if (phone.isEmpty()) {
            ToastUtil.showToast(resources.getString(R.string.text_login_account_hint))
            return
        } else if (verify.isEmpty()) {
            ToastUtil.showToast(resources.getString(R.string.text_please_edit_code))
            return
        } else if (passWord.isEmpty()) {
            ToastUtil.showToast(resources.getString(R.string.text_login_account_password))
            return
        } else if (passWord != confirmPassWord) {
            ToastUtil.showToast(resources.getString(R.string.text_please_confirm_pwd))
            return
        }
        // The request runs on the io scheduler and results are observed on the main thread, so the
        // toasts and finish() run on the UI thread.
        val observable = UserApi.instance().register(UserSignUpReq(phone, passWord, verify))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // subscribeBy's positional order is onError, onComplete, onNext. An error toasts its
        // message, completion does nothing, and each emitted item shows success and closes the
        // screen.
        observable.subscribeBy({ ToastUtil.showToast(it.message) }, {}, {
            ToastUtil.showToast(resources.getString(R.string.text_sign_up_success))
            finish()
        }).addTo(disposables)
    }

    private fun getVerifyCode() {
        val phone = et_sign_up_phone.text.trim().toString()
        if (phone.isEmpty()) {
            ToastUtil.showToast(resources.getString(R.string.text_login_account_hint))
            return
        }
        val observable = UserApi.instance().getCode(UserGetCodeReq(phone))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // The countdown starts only once the server emits; a failed request leaves the button
        // clickable.
        observable.subscribeBy({ ToastUtil.showToast(it.message) }, {}, {
            ToastUtil.showToast(resources.getString(R.string.text_send_success))
            startCountDown()
        }).addTo(disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending request callbacks from reaching a destroyed activity; the null
        // token clears both queued Runnables and count-down messages.
        disposables.dispose()
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, SignUpActivity::class.java))
        }
    }

    override fun onClick(v: View?) {
        // A null view matches no branch and is ignored.
        when (v?.id) {
            R.id.tv_sign_up_get_verify_code -> getVerifyCode()
            R.id.btn_do_sign_up -> doSignUp()
        }
    }
}
