/*
 * Follows the real launch path: start the launcher activity, run the main looper for one simulated
 * second, then start the activity the splash asked for and read its shown texts. Which activity
 * starts first is taken from the manifest through launcherIntent.
 */
package com.talnolin.stormtool

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app as Android starts it: the launcher activity from the manifest, no saved session, the
 * backend stand-in behind it. README's start command runs this test; it prints where the app lands
 * and saves a picture of it in target/screenshots/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTest() {

    @Test
    fun launcherOpensHomeAfterTheSplash() {
        val splash = start(SplashActivity::class.java, launcherIntent())
        // The splash must request its next activity within this second, or nextStartedActivity is
        // null and the next line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Robolectric records a started activity instead of launching it; this takes the first
        // recorded intent off that list.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val home = start(HomeActivity::class.java, next)
        shadowOf(Looper.getMainLooper()).idle()
        val decor = home.window.decorView
        // Only shown, non-empty TextViews count, so texts on hidden views don't satisfy the check
        // below.
        val texts = ArrayList<String>().also { collect(decor, it) }
        println("Landed on ${home.javaClass.simpleName}, showing: ${texts.joinToString(" | ")}")
        assertTrue(texts.containsAll(listOf(home.getString(R.string.text_tool_evf), home.getString(R.string.text_tab_me))))

        val picture = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(android.graphics.Canvas(picture))
        val file = File("target/screenshots/home.png").apply { parentFile!!.mkdirs() }
        // PNG ignores the quality of 100; use closes the stream even when compress throws.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of it: ${file.absolutePath}")
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // isShown is false under any hidden ancestor, so returning here skips that whole subtree.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it), texts) }
    }
}
