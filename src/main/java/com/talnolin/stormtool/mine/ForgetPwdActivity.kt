/*
 * Resets a password using a verification code sent for the entered account. Tapping the code label
 * calls getVerifyCode. When that request succeeds, startCountDown runs a self-reposting Runnable
 * that lowers second once a second and messages the handler, which locks the label while the count
 * is running. The reset button calls doForgetPwd, which checks four fields and sends the reset
 * request; success closes the screen. Both requests run on the io scheduler, report on the main
 * thread, and are collected in compositeDisposable, which onDestroy disposes along with any
 * pending handler work.
 */
package com.talnolin.stormtool.mine

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.UserApi
import com.talnolin.stormtool.base.StormToolbarActivity
import com.talnolin.stormtool.request.ForgetPwdReq
import com.talnolin.stormtool.request.UserGetCodeReq
import com.talnolin.stormtool.util.ToastUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class ForgetPwdActivity : StormToolbarActivity(), View.OnClickListener {

    companion object {
        fun launch(activity: Activity) {
            val intent = Intent(activity, ForgetPwdActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Seconds left, written by the countdown Runnable and read by the handler; it starts at 0
     * before any code is sent.
     */
    private var second = 0
    /**
     * The Runnable decrements before it messages the handler, so 61 makes the first label read 60
     * s.
     */
    private val countDownSeconds = 61
    private val compositeDisposable = CompositeDisposable()

    // Updates the verify-code button on every countdown tick
    private val handler = object : Handler() {
        // Both the countdown and the label updates run on the main thread, so second needs no
        // locking.
        override fun handleMessage(msg: Message) {
            // Any other message is ignored.
            if (msg.what == Constants.MSG_COUNT_DOWN) {
                if (second > 0) {
                    findViewById<TextView>(R.id.tv_forget_pwd_get_verify_code).text = "$second s"
                    // This blocks taps while the count runs, so a second code request can't be
                    // started early.
                    findViewById<TextView>(R.id.tv_forget_pwd_get_verify_code).isClickable = false
                } else {
                    // This branch is reached when second is 0 and again when it is -1, and each
                    // time it restores the default text and makes the label tappable.
                    findViewById<TextView>(R.id.tv_forget_pwd_get_verify_code).text = "发送验证码"
                    findViewById<TextView>(R.id.tv_forget_pwd_get_verify_code).isClickable = true
                }
            }
        }
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_forget_pwd_get_verify_code).setOnClickListener(this)
        findViewById<Button>(R.id.btn_do_forget_pwd).setOnClickListener(this)
    }

    private fun startCountDown() {
        second = countDownSeconds
        // a second code before the first count ends restarts the count instead of running two
        handler.removeCallbacksAndMessages(null)
        // Trace: second goes 60, 59, … 1, showing "n s". At 0 the label is restored and one more
        // post is scheduled. At -1 it is restored again and posting stops.
        handler.post(object : Runnable {
            override fun run() {
                second--
                handler.sendEmptyMessage(Constants.MSG_COUNT_DOWN)
                if (second >= 0) {
                    handler.postDelayed(this, 1000)
                }
            }
        })
    }

    private fun doForgetPwd() {
        // All four fields are trimmed, so an entry made only of spaces counts as empty.
        val account = findViewById<EditText>(R.id.et_forget_pwd_phone).text.trim().toString()
        val verifyCode = findViewById<EditText>(R.id.et_forget_pwd_verify_code).text.trim().toString()
        val newPwd = findViewById<EditText>(R.id.et_forget_pwd_new_pwd).text.trim().toString()
        val confirmPwd = findViewById<EditText>(R.id.et_forget_pwd_confirm_pwd).text.trim().toString()

        // The checks run in order, and the first one that fails shows its toast and returns before
        // any request is sent.
        if (account.isEmpty()) {
            ToastUtil.showToast(this.resources.getString(R.string.text_login_account_hint))
            return
        }

        if (verifyCode.isEmpty()) {
            ToastUtil.showToast(this.resources.getString(R.string.text_please_edit_code))
            return
        }

        if (newPwd.isEmpty()) {
            ToastUtil.showToast(this.resources.getString(R.string.text_login_account_password))
            return
        }

        // The confirmation is compared after trimming, so passwords that differ only in leading or
        // trailing spaces are accepted.
        if (newPwd != confirmPwd) {
            ToastUtil.showToast(this.resources.getString(R.string.text_please_confirm_pwd))
            return
        }

        // On failure it toasts the error message and stays on the screen. The first emitted item
        // toasts success and finishes the activity.
        UserApi.instance().resetPassword(ForgetPwdReq(newPwd, account, verifyCode))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { ToastUtil.showToast(it.message) },
                onComplete = { },
                onNext = {
                    ToastUtil.showToast(this.resources.getString(R.string.text_reset_success))
                    finish()
                }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Only the account is checked here. The countdown starts in onNext, so a failed request leaves
     * the label tappable.
     */
    private fun getVerifyCode() {
        val account = findViewById<EditText>(R.id.et_forget_pwd_phone).text.trim().toString()
        if (account.isEmpty()) {
            ToastUtil.showToast(this.resources.getString(R.string.text_login_account_hint))
            return
        }

        UserApi.instance().getCode(UserGetCodeReq(account))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { ToastUtil.showToast(it.message) },
                onComplete = { },
                onNext = {
                    ToastUtil.showToast(this.resources.getString(R.string.text_send_success))
                    this.startCountDown()
                }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Disposing stops pending request callbacks from toasting or finishing after destroy. Removing
     * handler callbacks stops the reposting countdown Runnable.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * A null view gives a null id, which matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_forget_pwd_get_verify_code -> {
                this.getVerifyCode()
            }
            R.id.btn_do_forget_pwd -> {
                this.doForgetPwd()
            }
        }
    }

    /**
     * This layout must contain every view id looked up above, or findViewById will fail at
     * runtime.
     */
    override fun getLayoutId(): Int = R.layout.activity_forget_pwd
}
