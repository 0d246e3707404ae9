package com.talnolin.stormtool

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.talnolin.stormtool.api.UserServices
import com.talnolin.stormtool.base.BaseActivity
import com.talnolin.stormtool.home.HardwareListFragment
import com.talnolin.stormtool.home.HomeFragment
import com.talnolin.stormtool.mine.MineFragment
import com.talnolin.stormtool.request.CheckUpdateReq
import com.talnolin.stormtool.util.PermissionUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity() {

  companion object {
    fun launch(activity: AppCompatActivity) {
      val intent = Intent(activity, HomeActivity::class.java)
      activity.startActivity(intent)
    }
  }

  private val tabIds = intArrayOf(R.id.tab_tools, R.id.tab_news, R.id.tab_me)
  private val hardwareListFragment = HardwareListFragment()
  private val homeFragment = HomeFragment()
  private val fragments = arrayOf(
      hardwareListFragment,
      homeFragment,
      MineFragment()
  )
  private var lastFragment: Fragment = fragments[0]
  private var compositeDisposable = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_home)
    initView()

    requestPermissionsWithRationale(
        resources.getString(R.string.text_attention),
        resources.getString(R.string.text_location_request),
        object : PermissionUtil.PermissionRequester {
          override fun request() = hardwareListFragment.onLocationPermissionGranted()
          override fun setListener(listener: PermissionUtil.PermissionListener?) {}
          override fun cancel() {}
        },
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    checkUpdate()
  }

  private fun initView() {
    bnv_home_bar.b(true)
    bnv_home_bar.itemIconTintList = null
    bnv_home_bar.c(false)
    bnv_home_bar.d(false)
    bnv_home_bar.e(false)
    bnv_home_bar.setOnNavigationItemSelectedListener {
      switchContent(fragments[tabIds.indexOf(it.itemId)])
      true
    }

    bnv_home_bar.selectedItemId = R.id.tab_tools
    supportFragmentManager.beginTransaction().a(R.id.fl_container, fragments[0]).g()
  }

  private fun switchContent(to: Fragment) {
    if (lastFragment != to) {
      val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
      if (!to.K()) {
        transaction.b(lastFragment).a(R.id.fl_container, to).h()
      } else {
        transaction.b(lastFragment).c(to).h()
      }
      lastFragment = to
    }
  }

  private fun checkUpdate() {
    UserServices.getInstance()
        .getLatestVersion(CheckUpdateReq("2.1.0"))
        .c(e.b.n.b_2.d())
        .f(e.b.n.b_2.d())
        .a(AndroidSchedulers.mainThread())
        .subscribeBy(
            onSuccess = {
              if (!it.isIsLatest) {
                val uiConfig = h.a_2().apply {
                  a("PLENTIFUL")
                }

                val globalUpdateConfig = h.b_2().apply {
                  e(it.latestInfo.type == 1)
                }

                when (it.latestInfo.type) {
                  0 -> update.c_2.i()
                      .a(it.latestInfo.downloadUrl)
                      .a(uiConfig)
                      .a(globalUpdateConfig)
                      .b(it.latestInfo.content)
                      .g()

                  1 -> update.c_2.i()
                      .a(it.latestInfo.downloadUrl)
                      .b(it.latestInfo.content)
                      .a(uiConfig)
                      .a(globalUpdateConfig)
                      .g()
                }
              }
            },
            onError = {}
        )
        .addTo(compositeDisposable)
  }
}
