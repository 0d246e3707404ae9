/*
 * Shows the profile tab: a header with avatar, nickname and position, plus settings, equipment and
 * about rows that open other screens. onViewCreated puts up logged-out defaults, and each onResume
 * either redraws from the session or, when SessionManager reports a login, first fetches the user
 * from UserApi. The fetched user goes into SessionManager.setUser and showInfo reads it back from
 * there, so the session is the only channel between the request and the display. The request
 * subscription is held in disposables, which is cleared with the view and disposed with the
 * fragment.
 */
package com.talnolin.stormtool.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.facebook.drawee.view.SimpleDraweeView
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.UserApi
import com.talnolin.stormtool.equipment.EquipmentListActivity
import com.talnolin.stormtool.ext.ViewGroupUtils
import com.talnolin.stormtool.util.FrescoImageLoader
import com.talnolin.stormtool.util.SessionManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class MineFragment : Fragment(), View.OnClickListener {
    private var inited = false
    /**
     * Holds the profile request subscription; clear() in onDestroyView keeps it reusable for the
     * next view, while dispose() in onDestroy ends it for good.
     */
    private val disposables = CompositeDisposable()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    /**
     * Starts hidden and logged out so no stale user shows before onResume decides what to draw.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化界面
        ViewGroupUtils.hide(requireView().findViewById(R.id.ll_user_setting))
        ViewGroupUtils.hide(requireView().findViewById(R.id.ll_mine_equipment))
        requireView().findViewById<TextView>(R.id.text_mine_nickname).text =
            getString(R.string.text_no_login)
        requireView().findViewById<TextView>(R.id.text_mine_position).text =
            getString(R.string.text_need_login_for_more)

        requireView().findViewById<RelativeLayout>(R.id.rl_mine_base_info)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_user_setting)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_mine_equipment)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_about_us)
            .setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so returning from the login or settings screen redraws with the
        // new session state.
        if (SessionManager.isLoggedIn()) {
            // 如果登录了，发起个人信息请求
            loadData()
        } else {
            // 显示界面信息
            showInfo()
        }
        inited = true
    }

    /**
     * 显示界面信息
     */
    private fun showInfo() {
        if (SessionManager.isLoggedIn()) {
            // 已登录
            ViewGroupUtils.show(requireView().findViewById(R.id.ll_user_setting))
            ViewGroupUtils.show(requireView().findViewById(R.id.ll_mine_equipment))
            FrescoImageLoader.loadImage(
                requireView().findViewById(R.id.sdv_mine_avatar),
                SessionManager.getUser().avatar
            )
            requireView().findViewById<TextView>(R.id.text_mine_nickname).text =
                SessionManager.getUser().nickname
            requireView().findViewById<TextView>(R.id.text_mine_position).text =
                SessionManager.getUser().position
        } else {
            //未登录
            ViewGroupUtils.hide(requireView().findViewById(R.id.ll_user_setting))
            ViewGroupUtils.hide(requireView().findViewById(R.id.ll_mine_equipment))
            requireView().findViewById<SimpleDraweeView>(R.id.sdv_mine_avatar)
                .setActualImageResource(R.drawable.ic_avatar_holder)
            requireView().findViewById<TextView>(R.id.text_mine_nickname).text =
                getString(R.string.text_no_login)
            requireView().findViewById<TextView>(R.id.text_mine_position).text =
                getString(R.string.text_need_login_for_more)
        }
    }

    /**
     * 点击事件处理 [View.OnClickListener]
     */
    override fun onClick(v: View?) {
        // A null view or an id not listed here matches no branch and the click is ignored.
        when (v?.id) {
            R.id.rl_mine_base_info -> {
                // When already logged in, tapping the header does nothing.
                if (!SessionManager.isLoggedIn()) {
                    // 没有登陆则打开登陆界面
                    LoginActivity.launch(activity!!)
                }
            }
            R.id.ll_user_setting -> {
                // 用户设置界面
                UserSettingActivity.launch(activity!!)
            }
            R.id.ll_mine_equipment -> {
                // 用户装备界面
                EquipmentListActivity.launchByMine(activity!!, true)
            }
            R.id.ll_about_us -> {
                // 关于
                AboutActivity.launch(activity!!)
            }
        }
    }


    /**
     * 刷新个人信息
     */
    private fun loadData() {
        // The request runs on the io scheduler, but results come back on the main thread because
        // showInfo touches views.
        val userObservable = UserApi.instance().user
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // showInfo runs on both error and completion, so on failure the screen shows whatever user
        // the session already held, and on success it shows the user stored by onNext.
        userObservable.subscribeBy(
            onError = { showInfo() },
            onComplete = { showInfo() },
            // 更新用户个人信息
            onNext = { SessionManager.setUser(it) }
        ).addTo(disposables)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // showInfo needs the view, so a request still running goes with it; onResume asks again.
        disposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After dispose(), anything later added to disposables is disposed at once instead of
        // being kept.
        disposables.dispose()
    }

}
