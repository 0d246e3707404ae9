/*
 * Tests the home fragment hosted alone in a bare FragmentActivity. It covers the weather card fed
 * by the device's last known location, the sun/moon arc view and the news list with likes.
 * setDeviceLocation grants permissions and plants a GPS fix, and rows waits for news rows.
 * On-screen results are compared with the test's own calls to WeatherApi and NewsApi.
 */
package com.talnolin.stormtool.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talnolin.stormtool.AppTest
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.NewsApi
import com.talnolin.stormtool.api.WeatherApi
import com.talnolin.stormtool.bean.NewsItemBean
import com.talnolin.stormtool.bean.NewsLikeBean
import com.talnolin.stormtool.mine.LoginActivity
import com.talnolin.stormtool.news.NewsDetailActivity
import com.talnolin.stormtool.registerUser
import com.talnolin.stormtool.request.HomeWeatherReq
import com.talnolin.stormtool.request.NewsListRequest
import com.talnolin.stormtool.util.DateUtil
import com.talnolin.stormtool.waitFor
import com.talnolin.stormtool.widget.skyview.SunView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

class HomeFragmentTest : AppTest() {

    private fun startHome(): Pair<FragmentActivity, HomeFragment> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = HomeFragment()
        // commitNow attaches the fragment before returning, so its views can be looked up at once.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    private fun setDeviceLocation(lat: Double, lon: Double) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() })
    }

    private fun rows(activity: Activity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.rv_home_news)
        waitFor("news rows") { list.childCount > 0 }
        return list
    }

    /**
     * Reads a private SunView field by reflection; the cast to T is unchecked, so a wrong type
     * fails only where the value is used.
     */
    private fun <T> SunView.field(name: String): T =
        SunView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    @Test
    fun weatherCardShowsTheWeatherAndTheArcForTheDeviceLocation() {
        setDeviceLocation(31.23, 121.47)
        val (activity, _) = startHome()

        val location = activity.findViewById<TextView>(R.id.tv_home_location)
        waitFor("weather") { location.text.isNotEmpty() }
        // Coordinates show two decimals with hemisphere letters.
        assertEquals("31.23°N, 121.47°E", location.text)
        assertTrue(activity.findViewById<TextView>(R.id.tv_home_weather).text.endsWith("°"))
        // The same forecast is fetched for today's date and the device's timezone offset, so
        // expectations follow what the server returns.
        val weather = WeatherApi.instance().getMainWeather(HomeWeatherReq(31.23, 121.47,
            DateUtil.formatCurrentTime("yyyy-MM-dd"), DateUtil.getTimezoneOffsetHours())).blockingFirst().forecast
        val sun = activity.findViewById<SunView>(R.id.sv_home_sun)
        // Day means after sunrise and before sunset; the arc then spans sr to ss, otherwise mr to
        // ms.
        val day = DateUtil.isHourPassed(weather.sr) && !DateUtil.isHourPassed(weather.ss)
        assertEquals(day, sun.field("isDay"))
        assertEquals(if (day) weather.sr else weather.mr, sun.field("startTime"))
        assertEquals(if (day) weather.ss else weather.ms, sun.field("endTime"))
    }

    @Test
    fun nightArcKeepsMovingAfterMidnightWhateverTheLocale() {
        val (activity, _) = startHome()
        val sun = SunView(activity)
        val locale = Locale.getDefault()
        // A German default locale must not change how the HH:mm times are read; finally restores
        // the original locale.
        Locale.setDefault(Locale.GERMANY)
        try {
            sun.setDisplayMode(false, 0, 0)
            // moon up at 18:00 and down at 06:00: at 02:00, 8 of its 12 hours have passed
            sun.setTimes("18:00", "06:00", "02:00")
            // 8 of 12 hours gives 8/12 ≈ 0.667, within 0.001.
            assertEquals(0.67f, sun.field<Float>("progressRatio"), 0.001f)
            // 17:00 is before the 18:00 start, so progress is 0.
            sun.setTimes("18:00", "06:00", "17:00")
            assertEquals(0f, sun.field<Float>("progressRatio"), 0f)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun permissionGrantedLaterLoadsTheWeather() {
        val (activity, fragment) = startHome()
        val location = activity.findViewById<TextView>(R.id.tv_home_location)
        // With no permission granted nothing loads, so the label starts empty.
        assertEquals("", location.text.toString())

        setDeviceLocation(-33.87, 151.21)
        // The callback is called directly once the fix is set; latitude -33.87 then shows as
        // 33.87°S.
        fragment.onLocationPermissionGranted()

        waitFor("weather") { location.text == "33.87°S, 151.21°E" }
    }

    @Test
    fun newsListShowsTheArticles() {
        val (activity, _) = startHome()

        val list = rows(activity)
        val first = list.getChildAt(0)
        assertEquals("变形宽银幕镜头入门", first.findViewById<TextView>(R.id.tv_news_item_title).text)
        // The adapter count equals the size of the NewsListRequest(1, 20) result.
        assertEquals(NewsApi.instance().getList(NewsListRequest(1, 20)).blockingFirst().newsList.size, list.adapter!!.itemCount)
    }

    @Test
    fun likeAndUnlikeFromARow() {
        registerUser("13600000001")
        val (activity, _) = startHome()
        // The checkbox label is the like count, read as an integer before clicking.
        val box = rows(activity).getChildAt(1).findViewById<CheckBox>(R.id.cb_news_item_liked)
        val before = box.text.toString().toInt()

        box.performClick()
        // A like raises the label by one and sets isLiked on the server; the second click lowers
        // it back and clears isLiked.
        waitFor("liked") { box.text == (before + 1).toString() }
        assertTrue(NewsApi.instance().getList(NewsListRequest(1, 20)).blockingFirst().newsList[1].isLiked)

        box.performClick()
        waitFor("unliked") { box.text == before.toString() }
        assertFalse(NewsApi.instance().getList(NewsListRequest(1, 20)).blockingFirst().newsList[1].isLiked)
    }

    @Test
    fun likeWhileLoggedOutOpensLogin() {
        // No user is registered, so the click happens logged out.
        val (activity, _) = startHome()
        val box = rows(activity).getChildAt(0).findViewById<CheckBox>(R.id.cb_news_item_liked)

        box.performClick()

        // The check is undone and the login screen is started instead.
        assertFalse(box.isChecked)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun rowOpensTheDetailPageWhoseLikeComesBackAsResult() {
        registerUser("13600000002")
        val (activity, _) = startHome()
        rows(activity).getChildAt(0).performClick()
        val opened = shadowOf(activity).nextStartedActivityForResult
        // The detail opens for a result with REQUEST_CODE_NEWS_DETAIL, carrying the article as a
        // NewsItemBean.
        assertEquals(Constants.REQUEST_CODE_NEWS_DETAIL, opened.requestCode)
        val article = opened.intent.getSerializableExtra(Constants.INTENT_NEWS_BEAN) as NewsItemBean

        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, opened.intent).setup().get()
        val box = detail.findViewById<CheckBox>(R.id.cb_news_detail_liked)
        box.performClick()

        // Liking in the detail sets RESULT_OK with a NewsLikeBean for the same article, marked
        // liked; the label shows likeNum + 1.
        waitFor("like result") { shadowOf(detail).resultCode == Activity.RESULT_OK }
        val like = shadowOf(detail).resultIntent.getSerializableExtra(Constants.INTENT_NEWS_LIKE) as NewsLikeBean
        assertEquals(article.id, like.id)
        assertTrue(like.isLiked)
        assertEquals((article.likeNum + 1).toString(), box.text)
    }
}
