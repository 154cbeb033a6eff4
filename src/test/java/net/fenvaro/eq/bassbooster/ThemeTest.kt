/*
 * Changes the colour theme as a user does, through the palette popup opened from the now-playing
 * area and the custom colour dialog behind the last swatch, and checks the accent colour on the
 * tab icons, in the service's notification and after a restart. restart clears the in-memory theme
 * first, so the colour it returns can only come from storage. The last test builds a SwitchButton
 * directly to check its touch handling and saved state.
 */
package net.fenvaro.eq.bassbooster

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import audio.sound.effect.bass.virtrualizer.equalizer.R
import com.google.android.material.tabs.TabLayout
import net.fenvaro.eq.bassbooster.service.EqualizerService
import net.fenvaro.eq.bassbooster.view.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import unnamed.ColorAdapter
import unnamed.ColorTheme
import unnamed.SystemUtil

/** Colour themes from the palette popup and the custom colour dialog, kept across a restart. */
@RunWith(RobolectricTestRunner::class)
class ThemeTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        controller = AppHost.start()
        activity = controller.get()
    }

    /** Taps the now-playing area and then the palette's swatch at [position]. */
    private fun pickSwatch(position: Int) {
        // Tapping the now-playing root opens the palette popup.
        activity.findViewById<View>(R.id.rl_play_root).performClick()
        AppHost.settle()
        val list = MainActivity.getPopupWindow(activity)!!.contentView.findViewById<RecyclerView>(R.id.rv_color)
        // Measured 1000 wide with room for all swatches, since Robolectric lays nothing out by
        // itself and unbound rows give no view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppHost.settle()
    }

    private fun tabIconFilter() = activity.findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.icon!!.colorFilter

    /** Starts the app again with the in-memory theme forgotten, as a new process would. */
    private fun restart(): Int {
        controller.pause().stop().destroy()
        SystemUtil.theme = ColorTheme(0)
        activity = AppHost.start().get()
        return SystemUtil.theme.accentColor
    }

    @Test
    fun paletteColourThemesTheTabsAndSurvivesARestart() {
        val colour = ColorAdapter.COLORS[2]
        pickSwatch(2)
        assertEquals(colour, SystemUtil.theme.accentColor)
        // Tab icons are tinted with a SRC_IN filter in the accent colour; the assert compares the
        // filters by colour and mode.
        assertEquals(PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN), tabIconFilter())
        // Picking a swatch closes the palette.
        assertFalse(MainActivity.getPopupWindow(activity)!!.isShowing)
        assertEquals(colour, restart())
        assertEquals(PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN), tabIconFilter())
    }

    @Test
    fun startedServiceStaysInTheForegroundWithANotificationInTheThemeColour() {
        // ServiceBinder starts the service and binds to it: Robolectric lists both.
        val started = shadowOf(activity).allStartedServices
        assertEquals(listOf(EqualizerService::class.java.name, EqualizerService::class.java.name), started.map { it.component!!.className })
        // onStartCommand returns START_STICKY, so the system restarts the service after killing
        // it.
        assertEquals(Service.START_STICKY, AppHost.service.onStartCommand(started[0], 0, 1))
        // The foreground notification carries the app name as title, the accent colour and a
        // content intent that opens MainActivity.
        val notification = shadowOf(AppHost.service).lastForegroundNotification
        assertEquals(activity.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(SystemUtil.theme.accentColor, notification.color)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        pickSwatch(2)
        // After a new swatch, the last notification posted carries the new colour.
        val posted = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.last()
        assertEquals(ColorAdapter.COLORS[2], posted.color)
    }

    @Test
    fun customColourFromTheDialogBecomesTheTheme() {
        // The last swatch opens the custom colour dialog instead of setting a colour.
        pickSwatch(ColorAdapter.COLORS.size - 1)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.et_picker_hex).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.sb_picker_alpha).visibility)
        // The hex text, alpha first, becomes exactly the int 0xFF3366CC.
        dialog.findViewById<EditText>(R.id.et_picker_hex).setText("#FF3366CC")
        dialog.findViewById<View>(R.id.btn_picker_ok).performClick()
        AppHost.settle()
        assertEquals(0xFF3366CC.toInt(), SystemUtil.theme.accentColor)
        assertEquals(PorterDuffColorFilter(0xFF3366CC.toInt(), PorterDuff.Mode.SRC_IN), tabIconFilter())
        // restart must return the same int, read back from storage.
        assertEquals(0xFF3366CC.toInt(), restart())
    }

    @Test
    fun switchButtonFlipsOnReleaseAndKeepsItsStateWhenItsAttributesSaySo() {
        // Attributes naming the preference key and asking for the state to be saved, as a layout
        // would give them.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.sb_preference_key, "is_bass_switch")
            .addAttribute(R.attr.sb_save_preference, "true")
            .build()
        val button = SwitchButton(activity, attrs)
        // With nothing stored under the key, the button starts checked.
        assertTrue(button.isChecked)
        val time = SystemClock.uptimeMillis()
        // onTouch is called directly: down leaves the state, up flips it.
        button.onTouch(button, MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue(button.isChecked)
        button.onTouch(button, MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertFalse(button.isChecked)
        // The flipped state is saved under is_bass_switch in setting_preference, and a new button
        // with the same attributes starts from it.
        val prefs = activity.getSharedPreferences("setting_preference", Context.MODE_PRIVATE)
        assertFalse(prefs.getBoolean("is_bass_switch", true))
        assertFalse(SwitchButton(activity, attrs).isChecked)
    }
}
