/*
 * Covers the app shell: the splash screen's session handling, the home screen's bottom tabs and
 * what their rows open, the update prompt, and the weather card fed by location. Tests reach the
 * backend through Backend.server and UserApi and the session through SessionManager, and
 * registerUser leaves a saved session before a screen starts. Asynchronous loads are awaited with
 * waitFor on a condition, and plain posted work is flushed by idling the main looper.
 */
package com.talnolin.stormtool.shell

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talnolin.stormtool.AppTest
import com.talnolin.stormtool.Backend
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.HomeActivity
import com.talnolin.stormtool.R
import com.talnolin.stormtool.SplashActivity
import com.talnolin.stormtool.anamorphic.AnamorphicActivity
import com.talnolin.stormtool.api.UserApi
import com.talnolin.stormtool.backend.StormBackend
import com.talnolin.stormtool.bean.NewsLikeBean
import com.talnolin.stormtool.bean.TokenBean
import com.talnolin.stormtool.bean.UserBean
import com.talnolin.stormtool.equipment.EquipmentListActivity
import com.talnolin.stormtool.evf.EVFActivity
import com.talnolin.stormtool.home.HardwareListFragment
import com.talnolin.stormtool.home.HomeFragment
import com.talnolin.stormtool.launcherIntent
import com.talnolin.stormtool.luts.LutViewerActivity
import com.talnolin.stormtool.mine.AboutActivity
import com.talnolin.stormtool.mine.LoginActivity
import com.talnolin.stormtool.mine.MineFragment
import com.talnolin.stormtool.mine.UserSettingActivity
import com.talnolin.stormtool.news.NewsDetailActivity
import com.talnolin.stormtool.pudding.PuddingControlActivity
import com.talnolin.stormtool.registerUser
import com.talnolin.stormtool.util.SessionManager
import com.talnolin.stormtool.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import update.UpdateAppActivity
import update.UpdateAppUtils

class ShellTest : AppTest() {

    /**
     * Splash opens home asynchronously, so the test waits until a start is queued. peek leaves
     * that start in the queue for the nextStartedActivity check that follows.
     */
    private fun splashOpensHome(): Activity {
        val splash = start(SplashActivity::class.java, launcherIntent())
        waitFor("home opened") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        return splash
    }

    @Test
    fun savedSessionIsRefreshedBeforeHome() {
        registerUser("13300000001")
        val old = SessionManager.getToken().accessToken

        splashOpensHome()

        // A different access token shows that splash refreshed the saved session before leaving.
        // getUser must then still answer with the registered user.
        assertNotEquals(old, SessionManager.getToken().accessToken)
        assertEquals("13300000001", UserApi.instance().getUser().blockingFirst().nickname)
    }

    @Test
    fun failedRefreshClearsTheSessionThenHome() {
        SessionManager.setUser(UserBean())
        // The backend does not know these tokens, so the refresh fails; splash must still open
        // home, but only after logging out.
        SessionManager.setToken(TokenBean().apply { accessToken = "gone"; refreshToken = "gone" })

        splashOpensHome()

        assertFalse(SessionManager.isLoggedIn())
    }

    /**
     * Idling after start lets work posted during startup run before the test looks at the screen.
     */
    private fun home() = start(HomeActivity::class.java).also { shadowOf(Looper.getMainLooper()).idle() }

    private fun HomeActivity.tab(id: Int) {
        // Setting selectedItemId goes through the same listener as a tap, and idling then lets the
        // fragment transaction commit.
        findViewById<BottomNavigationView>(R.id.bnv_home_bar).selectedItemId = id
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * single fails unless exactly one fragment is added and not hidden, so this also checks that
     * tabs hide fragments rather than stack visible ones.
     */
    private fun HomeActivity.shown() = supportFragmentManager.fragments.single { it.isAdded && !it.isHidden }

    @Test
    fun tabsSwitchTheFragmentsAlsoAfterTurningThePhone() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        assertTrue(home.shown() is HardwareListFragment)
        home.tab(R.id.tab_news)
        assertTrue(home.shown() is HomeFragment)
        home.tab(R.id.tab_me)
        assertTrue(home.shown() is MineFragment)

        RuntimeEnvironment.setQualifiers("+land")
        // configurationChange may recreate the activity, so the test reads it again from the
        // controller. The Me tab must still show, and later switches must reuse the restored
        // fragments, three in all, instead of adding more.
        controller.configurationChange()
        val turned = controller.get()
        assertTrue(turned.shown() is MineFragment)
        turned.tab(R.id.tab_tools)
        assertTrue(turned.shown() is HardwareListFragment)
        turned.tab(R.id.tab_news)
        assertTrue(turned.shown() is HomeFragment)
        assertEquals(3, turned.supportFragmentManager.fragments.size)
        controller.close()
    }

    @Test
    fun updateDialogWhenNotLatestForcedForType1() {
        try {
            // The finally block puts the latest version back on the shared server even if an
            // assertion fails; otherwise every later home screen would open the update screen.
            Backend.server.publishVersion("2.2.0", 1, "新增 LUT")
            home()
            // The update screen is started from the application context, so it is read from the
            // application's queue, not the home activity's.
            val forced = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(UpdateAppActivity::class.java.name, forced.component!!.className)
            assertEquals("新增 LUT", forced.getCharSequenceExtra(UpdateAppUtils.EXTRA_CONTENT).toString())
            val dialog = start(UpdateAppActivity::class.java, forced)
            dialog.onBackPressed()
            // For a forced update, back must leave the screen open.
            assertFalse(dialog.isFinishing)

            Backend.server.publishVersion("2.2.0", 0, "新增 LUT")
            home()
            val optional = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // The default of true means a missing extra fails this check, so type 0 must actually
            // set force to false.
            assertFalse(optional.getBooleanExtra(UpdateAppUtils.EXTRA_FORCE, true))
        } finally {
            Backend.server.publishVersion(StormBackend.LATEST_VERSION, 0, "")
        }
        home()
        // With the latest version published, home starts nothing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun locationGrantStartsTheWeatherCard() {
        val app = RuntimeEnvironment.getApplication()
        // The GPS fix is planted before home starts; the card is expected to print it as 30.57°N,
        // 104.07°E.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.57; longitude = 104.07; time = System.currentTimeMillis() })
        val home = home()
        home.tab(R.id.tab_news)
        val location = home.findViewById<TextView>(R.id.tv_home_location)
        // Nothing is shown until location permission is granted.
        assertEquals("", location.text.toString())

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog leads to the permission request, and idling lets it reach the
        // shadow so lastRequestedPermission can be read.
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(home).lastRequestedPermission
        // Robolectric shows no permission prompt, so the test grants everything that was asked for
        // and calls onRequestPermissionsResult itself, with every result granted.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        waitFor("weather") { location.text == "30.57°N, 104.07°E" }
    }

    @Test
    fun toolRowsOpenTheTools() {
        val home = home()
        // nextStartedActivity also removes each start from the queue, so each row's click is read
        // on its own.
        val opened = listOf(R.id.rl_tool_anamorphic, R.id.rl_tool_pudding_light, R.id.rl_tool_evf, R.id.rl_tool_lut, R.id.rl_tool_equipment).map {
            home.findViewById<View>(it).performClick()
            shadowOf(home).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(AnamorphicActivity::class, PuddingControlActivity::class, EVFActivity::class, LutViewerActivity::class,
            EquipmentListActivity::class).map { it.java.name }, opened)
    }

    @Test
    fun meTabLoggedOutShowsDefaultsAndOpensLogin() {
        val home = home()
        home.tab(R.id.tab_me)
        assertEquals(home.getString(R.string.text_no_login), home.findViewById<TextView>(R.id.text_mine_nickname).text)
        assertEquals(View.GONE, home.findViewById<LinearLayout>(R.id.ll_user_setting).visibility)

        home.findViewById<View>(R.id.rl_mine_base_info).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun meTabLoggedInShowsTheUserAndOpensItsRows() {
        registerUser("13300000002")
        // position is set on the server before home starts, so the Me tab must fetch it; waitFor
        // covers that asynchronous load.
        UserApi.instance().updateUser(mapOf("position" to "DoP")).blockingFirst()
        val home = home()
        home.tab(R.id.tab_me)

        waitFor("user") { home.findViewById<TextView>(R.id.text_mine_position).text == "DoP" }
        assertEquals("13300000002", home.findViewById<TextView>(R.id.text_mine_nickname).text)
        val opened = listOf(R.id.ll_user_setting, R.id.ll_mine_equipment, R.id.ll_about_us).map {
            home.findViewById<View>(it).performClick()
            shadowOf(home).nextStartedActivity
        }
        assertEquals(listOf(UserSettingActivity::class, EquipmentListActivity::class, AboutActivity::class).map { it.java.name },
            opened.map { it.component!!.className })
        // The default of false means a missing extra fails, so the equipment list opened from Me
        // must be asked for preview.
        assertTrue(opened[1].getBooleanExtra(Constants.INTENT_EQUIPMENT_PREVIEW, false))
    }

    @Test
    fun detailPageLikeComesBackToTheRow() {
        val home = home()
        home.tab(R.id.tab_news)
        val list = home.findViewById<RecyclerView>(R.id.rv_home_news)
        // News loads asynchronously, so the test waits for a first row.
        waitFor("news") { list.childCount > 0 }
        val box = list.getChildAt(0).findViewById<CheckBox>(R.id.cb_news_item_liked)
        // The like count is the checkbox text, parsed as an integer.
        val count = box.text.toString().toInt()
        list.getChildAt(0).performClick()
        val opened = shadowOf(home).nextStartedActivityForResult
        assertEquals(NewsDetailActivity::class.java.name, opened.intent.component!!.className)

        // The detail page is never run: home receives the like result directly, as if the page had
        // returned it.
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, Intent().putExtra(Constants.INTENT_NEWS_LIKE, NewsLikeBean(1, true)))
        shadowOf(Looper.getMainLooper()).idle()

        // The row is looked up again in case the list rebound its views; it must be checked and
        // show one more like.
        val row = list.getChildAt(0).findViewById<CheckBox>(R.id.cb_news_item_liked)
        assertTrue(row.isChecked)
        assertEquals((count + 1).toString(), row.text)
    }
}
