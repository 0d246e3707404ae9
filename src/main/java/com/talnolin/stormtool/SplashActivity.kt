/*
 * Decides where the app goes at startup. If a session is saved, it sends the stored refresh token
 * to autoLogin off the main thread. On success it saves the returned token; on error it clears the
 * session. Either way it then opens the home screen and finishes. With no saved session it waits
 * one second and opens home. The request's subscription lives in compositeDisposable, which
 * onDestroy disposes.
 */
package com.talnolin.stormtool

import android.os.Bundle
import android.os.Handler
import com.talnolin.stormtool.api.UserApi
import com.talnolin.stormtool.base.BaseActivity
import com.talnolin.stormtool.request.AutoLoginReq
import com.talnolin.stormtool.response.AutoLoginResp
import com.talnolin.stormtool.util.SessionManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SplashActivity : BaseActivity() {

    private var compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        initView()
    }

    private fun initView() {
        if (SessionManager.isLoggedIn()) {
            // The request runs on the io scheduler and the results arrive on the main thread,
            // since both handlers start an activity; subscribeBy takes the two inner handler
            // objects as its function arguments.
            UserApi.instance().autoLogin(AutoLoginReq(SessionManager.getToken().refreshToken))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = LoginErrorHandler(),
                    onNext = LoginSuccessHandler()
                )
                .addTo(compositeDisposable)
        } else {
            // No saved session: go straight to the home screen after a short delay
            Handler().postDelayed({
                HomeActivity.launch(this@SplashActivity)
                finish()
            }, 1000L)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops delivery of a pending autoLogin result after the activity is destroyed.
        compositeDisposable.dispose()
    }

    /**
     * The refreshed token replaces the saved one before navigation, so later screens see the
     * renewed session.
     */
    private inner class LoginSuccessHandler : (AutoLoginResp) -> Unit {

        override fun invoke(resp: AutoLoginResp) {
            SessionManager.setToken(resp.token)
            HomeActivity.launch(this@SplashActivity)
            finish()
        }
    }

    /**
     * Any failure, whether network or a rejected token, wipes the session, so the user reaches
     * home logged out and the next launch takes the delayed path.
     */
    private inner class LoginErrorHandler : (Throwable) -> Unit {

        override fun invoke(error: Throwable) {
            SessionManager.clear()
            HomeActivity.launch(this@SplashActivity)
            finish()
        }
    }
}
