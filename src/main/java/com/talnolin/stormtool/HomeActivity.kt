/*
 * Hosts three tab fragments under a bottom navigation bar and swaps them by hiding and showing, so
 * a tab keeps its state once it has been added. On creation it builds the tabs, asks for location
 * permission with a rationale that routes to the home fragment, then asks the server for the
 * latest version and may show an update dialog. The pending request is held in a disposable
 * container that is cleared on destroy.
 */
package com.talnolin.stormtool

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.talnolin.stormtool.api.UserApi
import com.talnolin.stormtool.base.BaseActivity
import com.talnolin.stormtool.home.HardwareListFragment
import com.talnolin.stormtool.home.HomeFragment
import com.talnolin.stormtool.mine.MineFragment
import com.talnolin.stormtool.request.CheckUpdateReq
import com.talnolin.stormtool.util.PermissionUtil
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_home.*
import model.UiConfig
import model.UpdateConfig
import update.UpdateAppUtils

class HomeActivity : BaseActivity() {

  companion object {
    fun launch(activity: AppCompatActivity) {
      val intent = Intent(activity, HomeActivity::class.java)
      activity.startActivity(intent)
    }
  }

  /**
   * Order must match fragments: the index of the selected item id here picks the fragment at the
   * same index.
   */
  private val tabIds = intArrayOf(R.id.tab_tools, R.id.tab_news, R.id.tab_me)
  private val hardwareListFragment = HardwareListFragment()
  private val homeFragment = HomeFragment()
  private val fragments = arrayOf(
      hardwareListFragment,
      homeFragment,
      MineFragment()
  )
  /**
   * Starts as fragments[0] because initView adds that fragment directly, and switchContent hides
   * whatever this points to.
   */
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
          // The requester forwards to the home fragment's location handler; its listener and
          // cancel hooks are left empty.
          override fun request() = homeFragment.onLocationPermissionGranted()
          override fun setListener(listener: PermissionUtil.PermissionListener?) {}
          override fun cancel() {}
        },
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    checkUpdate()
  }

  private fun initView() {
    bnv_home_bar.setTextVisibility(true)
    bnv_home_bar.itemIconTintList = null
    bnv_home_bar.enableAnimation(false)
    bnv_home_bar.enableShiftingMode(false)
    bnv_home_bar.enableItemShiftingMode(false)
    bnv_home_bar.setOnNavigationItemSelectedListener {
      switchContent(fragments[tabIds.indexOf(it.itemId)])
      true
    }

    // If selecting this tab fires the listener, switchContent sees lastFragment already equal to
    // fragments[0] and does nothing, so the explicit add below is what shows the first tab.
    bnv_home_bar.selectedItemId = R.id.tab_tools
    supportFragmentManager.beginTransaction().add(R.id.fl_container, fragments[0]).commit()
  }

  private fun switchContent(to: Fragment) {
    // Reselecting the current tab is ignored. Otherwise the current fragment is hidden and the
    // target is added the first time and shown afterwards. commitAllowingStateLoss lets the switch
    // go ahead even after state has been saved.
    if (lastFragment != to) {
      val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
      if (!to.isAdded) {
        transaction.hide(lastFragment).add(R.id.fl_container, to).commitAllowingStateLoss()
      } else {
        transaction.hide(lastFragment).show(to).commitAllowingStateLoss()
      }
      lastFragment = to
    }
  }

  private fun checkUpdate() {
    // The request runs on the io scheduler and delivers on the main thread because the dialog
    // touches UI; errors are ignored.
    UserApi.instance()
        .getLatestVersion(CheckUpdateReq("2.1.0"))
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onSuccess = {
              if (!it.isIsLatest) {
                val uiConfig = UiConfig().apply {
                  uiType = "PLENTIFUL"
                }

                val globalUpdateConfig = UpdateConfig().apply {
                  // Type 1 makes the update forced, and type 0 makes it optional.
                  force = it.latestInfo.type == 1
                }

                // Both branches set the same URL, content, UI and update config, so they differ
                // only through force. Any other type shows no dialog.
                when (it.latestInfo.type) {
                  0 -> UpdateAppUtils.getInstance()
                      .apkUrl(it.latestInfo.downloadUrl)
                      .uiConfig(uiConfig)
                      .updateConfig(globalUpdateConfig)
                      .updateContent(it.latestInfo.content)
                      .update()

                  1 -> UpdateAppUtils.getInstance()
                      .apkUrl(it.latestInfo.downloadUrl)
                      .updateContent(it.latestInfo.content)
                      .uiConfig(uiConfig)
                      .updateConfig(globalUpdateConfig)
                      .update()
                }
              }
            },
            onError = {}
        )
        .addTo(compositeDisposable)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Disposing cancels an unfinished version check so its callback cannot run after the activity
    // is gone.
    compositeDisposable.dispose()
  }

  /**
   * NewsDetailActivity answers the home tab's list through this activity.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Results are forwarded whatever the request code, so the home fragment also receives results
    // meant for other screens and has to filter them by code.
    homeFragment.onActivityResult(requestCode, resultCode, data)
  }
}
