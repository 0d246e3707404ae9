/*
 * The home tab. On view creation it fills the date line, attaches the news adapter, loads the
 * news, and loads the weather if coarse location is already granted. Otherwise HomeActivity calls
 * onLocationPermissionGranted later. Both network calls go through disposables and land on the
 * main thread. newsList is the one list the adapter reads, replaced by loadNews and changed in
 * place when the detail screen returns a like result.
 */
package com.talnolin.stormtool.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.api.NewsApi
import com.talnolin.stormtool.api.WeatherApi
import com.talnolin.stormtool.bean.HomeWeatherBean
import com.talnolin.stormtool.bean.NewsItemBean
import com.talnolin.stormtool.bean.NewsLikeBean
import com.talnolin.stormtool.news.NewsItemHolder
import com.talnolin.stormtool.request.HomeWeatherReq
import com.talnolin.stormtool.request.NewsListRequest
import com.talnolin.stormtool.util.DateUtil
import com.talnolin.stormtool.util.PermissionUtil
import com.talnolin.stormtool.widget.skyview.SunView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * The home tab: a weather card for the device's location with the sun (by day) or moon (by
 * night) arc, above the news list.
 */
class HomeFragment : Fragment() {

    /**
     * Holds both network subscriptions. They are disposed in onDestroy so their callbacks stop
     * once the fragment is gone.
     */
    private val disposables = CompositeDisposable()
    /**
     * The rows the adapter shows. Every change to it is followed by an adapter notify.
     */
    private val newsList = ArrayList<NewsItemBean>()
    /**
     * Created with the fragment, not the view, and it reads newsList directly.
     */
    private val newsAdapter = NewsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Joins day of month, month abbreviation and weekday name with spaces. The weekday comes
        // from today's date formatted as yyyy-MM-dd.
        view.findViewById<TextView>(R.id.tv_home_date).text = DateUtil.getDayOfMonth().toString() + " " +
                DateUtil.getMonthAbbr() + " " + DateUtil.getWeekdayName(DateUtil.formatCurrentTime("yyyy-MM-dd"))
        val newsView = view.findViewById<RecyclerView>(R.id.rv_home_news)
        newsView.layoutManager = LinearLayoutManager(context)
        newsView.adapter = newsAdapter
        // Without coarse location the weather waits for onLocationPermissionGranted; the news
        // loads either way.
        if (PermissionUtil.hasPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            loadWeather()
        }
        loadNews()
    }

    /**
     * HomeActivity calls this once the location permission is granted; before the view exists,
     * onViewCreated loads the weather instead.
     */
    fun onLocationPermissionGranted() {
        // showWeather needs the view, so nothing is requested while there is none.
        if (view != null) {
            loadWeather()
        }
    }

    private fun loadWeather() {
        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Takes the newest last-known fix among the enabled providers, and a provider with no fix
        // drops out. For example, a gps fix at time 1000 and a network fix at 2000 give the
        // network fix. With no fix at all the method returns and the card stays unfilled.
        val location = locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time } ?: return
        // The date and the UTC offset come from the device clock, so the answer fits local time.
        val request = HomeWeatherReq(location.latitude, location.longitude,
            DateUtil.formatCurrentTime("yyyy-MM-dd"), DateUtil.getTimezoneOffsetHours())
        // The request runs on the io scheduler and the result arrives on the main thread, because
        // showWeather touches views. An error is only printed and leaves the card as it was.
        WeatherApi.instance().getMainWeather(request)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { it.printStackTrace() }, onNext = { showWeather(it) })
            .addTo(disposables)
    }

    private fun showWeather(weather: HomeWeatherBean) {
        // The view can be torn down before onDestroy disposes the request, so a late answer is
        // dropped.
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_home_location).text = weather.location
        root.findViewById<TextView>(R.id.tv_home_weather).text = weather.now.cond_txt + " " + weather.now.tmp + "°"
        val forecast = weather.forecast
        // It is day when DateUtil.isHourPassed holds for sunrise but not for sunset. For example,
        // with sr 06:10 and ss 18:40: if 06:10 has passed and 18:40 has not, isDay is true. If
        // both have passed, or neither, it is night.
        val isDay = DateUtil.isHourPassed(forecast.sr) && !DateUtil.isHourPassed(forecast.ss)
        val sunView = root.findViewById<SunView>(R.id.sv_home_sun)
        // Switches SunView between the sun and moon looks; the two colours are passed in the same
        // order in both modes.
        sunView.setDisplayMode(isDay, resources.getColor(R.color.sunViewCircleColor), resources.getColor(R.color.colorAccent))
        // Passed with the rise and set pair so SunView can place the present moment between them.
        val now = DateUtil.formatCurrentTime("HH:mm")
        if (isDay) {
            sunView.setTimes(forecast.sr, forecast.ss, now)
        } else {
            // At night the arc runs from moonrise to moonset.
            sunView.setTimes(forecast.mr, forecast.ms, now)
        }
    }

    private fun loadNews() {
        // Fetches only page 1 with 20 items. On success, clear and addAll replace the whole list,
        // so the full notifyDataSetChanged follows.
        NewsApi.instance().getList(NewsListRequest(1, 20))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { it.printStackTrace() }, onNext = {
                newsList.clear()
                newsList.addAll(it.newsList)
                newsAdapter.notifyDataSetChanged()
            })
            .addTo(disposables)
    }

    /**
     * NewsDetailActivity's like state, forwarded by HomeActivity, goes to its row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the news detail result with RESULT_OK and data; anything else leaves the
        // list unchanged.
        if (requestCode != Constants.REQUEST_CODE_NEWS_DETAIL || resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        // Requires the detail screen to have put a NewsLikeBean under INTENT_NEWS_LIKE.
        val like = data.getSerializableExtra(Constants.INTENT_NEWS_LIKE) as NewsLikeBean
        // Gives -1 when no row has that id, and the check below then skips the update.
        val index = newsList.indexOfFirst { it.id == like.id }
        // Applies only a real change, so the same result twice does not count the like twice. For
        // example, liked false and likeNum 7 with a result of liked true gives liked true and 8.
        // Unliking afterwards gives 7 again.
        if (index >= 0 && newsList[index].isLiked != like.isLiked) {
            newsList[index].isLiked = like.isLiked
            newsList[index].likeNum += if (like.isLiked) 1 else -1
            // Redraws just the changed row.
            newsAdapter.notifyItemChanged(index)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any request still running, so no callback reaches the fragment after this.
        disposables.dispose()
    }

    /**
     * Inner, so it reads the fragment's newsList; position indexes that list directly.
     */
    private inner class NewsAdapter : RecyclerView.Adapter<NewsItemHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = NewsItemHolder.newInstance(parent)

        override fun onBindViewHolder(holder: NewsItemHolder, position: Int) = holder.showInfo(newsList[position])

        override fun getItemCount() = newsList.size
    }
}
