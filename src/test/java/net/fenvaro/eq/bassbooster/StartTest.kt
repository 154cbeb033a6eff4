/*
 * Starts the app once, checks the main screen's two tabs, the switch and the service's equalizer,
 * then puts a track and a moved bar on screen and draws the whole window. Native graphics mode
 * lets the draw produce real pixels, saved as a PNG under target, and texts prints every visible
 * non-blank text for inspection.
 */
package net.fenvaro.eq.bassbooster

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import audio.sound.effect.bass.virtrualizer.equalizer.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/** The app's start: the main screen with its tabs, switch and now-playing bar (also the start command). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun mainScreenOpens() {
        val activity = AppHost.start().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(2, tabs.tabCount)
        assertEquals("Equalizer", tabs.getTabAt(0)!!.text)
        assertEquals("Volume boost", tabs.getTabAt(1)!!.text)
        // On a first start the switch is on and the service's equalizer is enabled.
        assertTrue(activity.findViewById<SwitchCompat>(R.id.switch_btn).isChecked)
        assertNotNull(activity.findViewById<View>(R.id.rl_play_root))
        assertTrue(AppHost.service.equalizer!!.enabled)

        // A player's track and one moved bar, so the now-playing buttons and the save button show.
        activity.sendBroadcast(Intent("audioplayer.musicplayer.bassboost.metachanged").putExtra("track", "A Song").putExtra("playing", true))
        val bar = activity.findViewById<ViewGroup>(R.id.testLinLayout).getChildAt(2)
        AppHost.drag(bar, 1f, 0f)

        val root = activity.window.decorView
        println("Visible texts: " + texts(root).joinToString(" | "))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        // Written relative to the working directory; the directory is made first so the stream can
        // open.
        FileOutputStream("target/main-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/main-screen.png (" + root.width + "x" + root.height + ")")
    }

    private fun texts(view: View): List<String> = when {
        // INVISIBLE and GONE views hide their whole subtree; blank texts are dropped.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
