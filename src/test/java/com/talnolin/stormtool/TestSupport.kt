package com.talnolin.stormtool

import android.os.Looper
import com.talnolin.stormtool.api.UserApi
import com.talnolin.stormtool.backend.StormBackend
import com.talnolin.stormtool.request.UserGetCodeReq
import com.talnolin.stormtool.request.UserSignInReq
import com.talnolin.stormtool.request.UserSignUpReq
import com.talnolin.stormtool.util.SessionManager
import com.facebook.soloader.SoLoader
import org.junit.Assert.fail
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.content.Intent
import androidx.core.content.FileProvider
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in, started once per Robolectric sandbox on a free port.
 */
object Backend {
    /**
     * One server for every test class in the sandbox, so users and codes from earlier tests stay
     * on it; lazy starts it on the first access only.
     */
    val server: StormBackend by lazy { StormBackend(0).start() }
}

/**
 * Robolectric tests of the app: the backend stand-in runs, and Fresco's SoLoader, which
 * BaseApplication starts, loads no native code (Robolectric's app has no nativeLibraryDir).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    private val controllers = ArrayList<ActivityController<*>>()

    /**
     * Starts the activity as Android does; it is destroyed after the test, so that what it
     * registered (EventBus subscribers live across tests) goes with it.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { controllers.add(it) }.get()

    /**
     * FileProvider caches its roots in a static map, which outlives a test in Robolectric's
     * sandbox; each test has its own storage folders, so the roots are read again.
     */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun destroyActivities() {
        // runCatching keeps one failing close from skipping the others or hiding the test's own
        // failure.
        controllers.forEach { runCatching { it.close() } }
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // the app's base URL setting points at this sandbox's stand-in before the app starts
            System.setProperty("stormtool.baseUrl", Backend.server.baseUrl())
            // Set once per class before any test creates the app, since Fresco is started as the
            // app is created.
            SoLoader.setInTestMode()
        }
    }
}

/**
 * Runs the main looper until the condition holds; the app's background work posts its results there.
 */
fun waitFor(what: String = "condition", timeoutMs: Long = 10000, condition: () -> Boolean) {
    // A wall-clock deadline, because background threads run in real time; the default 10000 ms
    // allows roughly a thousand idle-and-sleep rounds.
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Idles before testing, so results already posted are delivered first; a condition already
        // true still returns after one idle.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

/**
 * Registers a user through the app's own UserApi (code read off the stand-in's SMS), optionally
 * signed in as the app's session.
 */
fun registerUser(phone: String, password: String = "secret1", signIn: Boolean = true) {
    val api = UserApi.instance()
    api.getCode(UserGetCodeReq(phone)).blockingFirst()
    api.register(UserSignUpReq(phone, password, Backend.server.lastCode(phone))).blockingFirst()
    if (signIn) {
        val resp = api.login(UserSignInReq(phone, password)).blockingFirst()
        SessionManager.setUser(resp.user)
        SessionManager.setToken(resp.token)
    }
}

/** The first view of the type in the dialog, such as the one a screen gives it with setView. */
fun <T : View> Dialog.firstView(type: Class<T>, test: (T) -> Boolean = { true }): T = window!!.decorView.find(type, test)!!

/**
 * Tests this view, then each child depth-first in index order, returning the first match;
 * firstView's !! turns no match into a NullPointerException.
 */
private fun <T : View> View.find(type: Class<T>, test: (T) -> Boolean): T? =
    if (type.isInstance(this) && test(type.cast(this))) type.cast(this)
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type, test) } }

/** The intent Android starts the app with: its launcher activity from the manifest. */
fun launcherIntent(): Intent {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    // Resolves the manifest's MAIN/LAUNCHER activity for this package; !! fails the test if none
    // is declared.
    val activity = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
    // setClassName makes the intent explicit, so buildActivity gets exactly that activity.
    return intent.setClassName(activity.packageName, activity.name)
}
