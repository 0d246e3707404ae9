/*
 * Checks two shared building blocks: Gson parsing of the weather beans, and a ViewDelegate
 * rendered inside a MultiTypeAdapter. The first test parses literal JSON and reads fields back.
 * The second puts a RecyclerView holding the adapter on a plain FragmentActivity and reads the
 * rows it lays out.
 */
package com.talnolin.stormtool.components

import android.content.Context
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvivio.core.ViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.talnolin.stormtool.AppTest
import com.talnolin.stormtool.waitFor
import interfaces.heweather.com.interfacesmodule.bean.grid.now.GridNow
import interfaces.heweather.com.interfacesmodule.bean.weather.Weather
import org.junit.Assert.assertEquals
import org.junit.Test

class ComponentsTest : AppTest() {

    @Test
    fun heWeatherBeansReadFullAndShortKeys() {
        // Full keys (basic, lifestyle) are mixed with one-letter keys; the assertions show that c,
        // g and h fill status, now and daily_forecast.
        val weather = Gson().fromJson("""{"basic":{"cid":"CN101020100","location":"上海","tz":"+8.00"},
            "c":"ok","g":{"cond_txt":"多云","tmp":"12"},
            "h":[{"date":"2026-12-16","sr":"06:45","ss":"16:55","tmp_max":"14","tmp_min":"6"}],
            "lifestyle":[{"type":"comf","brf":"舒适","txt":"白天温度适宜"}]}""", Weather::class.java)

        assertEquals("上海", weather.basic.location)
        assertEquals("ok", weather.status)
        assertEquals("12", weather.now.tmp)
        assertEquals("16:55", weather.daily_forecast[0].ss)
        assertEquals("舒适", weather.lifestyle[0].brf)

        // Every key here is one letter: a fills basic, b fills update and d fills grid_now.
        val grid = Gson().fromJson("""{"a":{"lat":"31.23","lon":"121.47"},"b":{"loc":"2026-12-16 08:00"},
            "d":{"cond_txt":"晴","tmp":"9"}}""", GridNow::class.java)
        assertEquals("121.47", grid.basic.lon)
        assertEquals("2026-12-16 08:00", grid.update.loc)
        assertEquals("晴", grid.grid_now.cond_txt)
    }

    /**
     * Upper-cases each String item, so the row text proves this delegate did the binding.
     */
    private class LabelDelegate : ViewDelegate<String, TextView>() {
        override fun onCreateView(context: Context) = TextView(context)

        override fun onBindView(view: TextView, item: String) {
            view.text = item.uppercase()
        }
    }

    @Test
    fun viewDelegateCreatesAndBindsItsViewsInAMultiTypeAdapter() {
        val activity = start(FragmentActivity::class.java)
        val adapter = MultiTypeAdapter(listOf("lens", "light"))
        adapter.register(String::class.java, LabelDelegate())
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)

        // Rows exist only after layout, so the texts are read once two children are attached.
        waitFor("rows") { list.childCount == 2 }
        assertEquals(listOf("LENS", "LIGHT"), (0 until 2).map { (list.getChildAt(it) as TextView).text.toString() })
    }
}
