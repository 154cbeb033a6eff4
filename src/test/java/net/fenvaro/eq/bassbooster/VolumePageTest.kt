/*
 * Robolectric tests of the volume tab that drive its arc, its percent buttons, the volume-up key
 * and a system volume broadcast. Each test then checks the music stream volume, the boost text,
 * the service's loudness enhancer and the stored boost. start() runs before every test and sets
 * the fields that the helpers and tests share. The helpers read the music stream volume and find a
 * percent button's view by its adapter position.
 */
package net.fenvaro.eq.bassbooster

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.os.Vibrator
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import audio.sound.effect.bass.virtrualizer.equalizer.R
import net.fenvaro.eq.bassbooster.view.ArcProgressView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import unnamed.LibEqualizerUtil
import unnamed.VolumeFragment
import unnamed.VolumeStore

/** The volume-boost tab: the arc, the percent buttons and the volume-up key. */
@RunWith(RobolectricTestRunner::class)
class VolumePageTest {
    private lateinit var activity: MainActivity
    private lateinit var page: View
    private lateinit var audio: AudioManager

    @Before
    fun start() {
        activity = AppHost.start().get()
        // Position 1 is the volume tab. The pager is moved before settling and before requireView,
        // which throws if the fragment has no view yet.
        activity.findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        AppHost.settle()
        page = AppHost.page<VolumeFragment>(activity).requireView()
        audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * The tests expect 15 at the top of the music stream.
     */
    private fun volume() = audio.getStreamVolume(AudioManager.STREAM_MUSIC)

    private fun button(position: Int): View {
        val list = page.findViewById<RecyclerView>(R.id.rv_btn)
        // findViewHolderForAdapterPosition gives null for a row that is not bound, so the !! fails
        // the test instead of handing back a missing button.
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.tv_percent)
    }

    @Test
    fun arcSetsTheMusicVolumeAndABoostAboveTheTopThatTheEqualizerSwitchLeavesOn() {
        // The switch is marked pressed before the click, as a tap would leave it; the end of this
        // test expects the equalizer off and the loudness enhancer on.
        val switch = activity.findViewById<SwitchCompat>(R.id.switch_btn)
        switch.isPressed = true
        switch.performClick()
        val arc = page.findViewById<ArcProgressView>(R.id.apv_volume)
        // The top centre of the arc is 100%, with no boost and the stream at its maximum of 15.
        AppHost.drag(arc, arc.width / 2f, 0f)
        assertEquals("100%", page.findViewById<TextView>(R.id.tv_boost_value).text)
        assertEquals(15, volume())
        // Three quarters round the arc from its start is 167%: 67% of boost.
        AppHost.drag(arc, arc.width.toFloat(), arc.height / 2f)
        assertEquals("167%", page.findViewById<TextView>(R.id.tv_boost_value).text)
        // The gain is the boost in points times ten: 167% - 100% = 67, and 67 × 10 = 670. The same
        // number is stored through VolumeStore.
        assertEquals(670, AppHost.service.loudnessEnhancer!!.targetGain.toInt())
        assertEquals(670, VolumeStore.getVolumeBoost(activity))
        assertTrue(AppHost.service.loudnessEnhancer!!.enabled)
        assertFalse(AppHost.service.equalizer!!.enabled)

        // A page whose view is destroyed and made anew (detached and attached) still reports.
        val fragment = AppHost.page<VolumeFragment>(activity)
        // Detaching and attaching destroy the fragment's view and build a new one for the same
        // fragment; commitNow applies each change before the next line.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        page = fragment.requireView()
        // The new view is measured and laid out by hand at 1080×1920, so the arc has a width and
        // height for the drag coordinates.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        page.layout(0, 0, 1080, 1920)
        val newArc = page.findViewById<ArcProgressView>(R.id.apv_volume)
        AppHost.drag(newArc, newArc.width / 2f, 0f)
        // Back at 100% the gain is 0, which shows that the rebuilt view still reaches the service.
        assertEquals(0, AppHost.service.loudnessEnhancer!!.targetGain.toInt())
    }

    @Test
    fun percentButtonsSetTheLevelAndTheTopOneAsksFirst() {
        button(2).performClick()
        // Button 2 is 50%: half of 15 is 7.5, which comes out here as stream volume 8.
        assertEquals(8, volume())
        assertEquals("50%", page.findViewById<TextView>(R.id.tv_boost_value).text)

        // Button 7 is the top one. It shows a dialog before changing anything, so the volume stays
        // at 8 until the dialog is confirmed.
        button(7).performClick()
        val tip = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(tip.isShowing)
        assertEquals(8, volume())
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        assertEquals(15, volume())
        // 1000 is 100 points of boost times ten. Confirming also turns off the flag that shows the
        // tip.
        assertEquals(1000, AppHost.service.loudnessEnhancer!!.targetGain.toInt())
        assertFalse(LibEqualizerUtil.isShowMaxVolumeTips(activity))
    }

    @Test
    fun volumeUpAtTheMaximumReachesThePageAndASystemVolumeChangeDropsTheBoost() {
        // This puts the page at the top with full boost, so the volume-up key has no headroom
        // left.
        button(7).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val vibrator = shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // The key event goes straight to the activity's onKeyDown. At the maximum, the press is
        // expected to end in a vibration.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertTrue(vibrator.isVibrating)

        // The hardware keys: the system says the music stream changed, the service tells the page.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        // The volume-changed intent is sent by hand with the music stream as its type, and
        // settle() lets it reach the page before the text is read.
        activity.sendBroadcast(
            Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
        )
        AppHost.settle()
        // 3 of 15 is 20%, and the boost is gone, so the text shows the plain stream level.
        assertEquals("20%", page.findViewById<TextView>(R.id.tv_boost_value).text)
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land-mdpi")
    fun landscapeDeviceGetsTheLandscapeLayoutWithTwoColumns() {
        val columns = page.findViewById<RecyclerView>(R.id.rv_btn).layoutManager as GridLayoutManager
        assertEquals(2, columns.spanCount)
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
    }
}
