/*
 * Taps the rows of the drawer menu fragment and checks what each one opens or changes, using
 * Robolectric's record of started activities, the vibrator and the popup. tap clicks a row, waits
 * with settle and returns the next started intent, or null when nothing was started. The back test
 * opens and closes the drawer without animation so its state is settled at each press.
 */
package net.fenvaro.eq.bassbooster

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import audio.sound.effect.bass.virtrualizer.equalizer.R
import com.fenvaro.marquee.ui.MarqueeSettings3Activity
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.EqualizerFragment
import unnamed.MainMenuFragment

/** The drawer menu's rows as a user taps them, and the back key. */
@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var menu: View

    @Before
    fun start() {
        controller = AppHost.start()
        activity = controller.get()
        menu = AppHost.page<MainMenuFragment>(activity).requireView()
    }

    private fun tap(id: Int): Intent? {
        menu.findViewById<View>(id).performClick()
        AppHost.settle()
        return shadowOf(activity).nextStartedActivity
    }

    /** Touches the first band bar and tells whether that vibrated. */
    private fun barVibrates(activity: MainActivity): Boolean {
        val bars = AppHost.page<EqualizerFragment>(activity).requireView().findViewById<ViewGroup>(R.id.testLinLayout)
        // A touch near the bar's top-left corner; the vibrator's shadow then reports whether it is
        // vibrating.
        AppHost.drag(bars.getChildAt(0), 1f, 1f)
        return shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating
    }

    @Test
    fun menuButtonOpensTheDrawerWithTheMenu() {
        activity.findViewById<View>(R.id.menuBtn).performClick()
        assertTrue(activity.isDrawerOpened())
        assertTrue(activity.findViewById<ViewGroup>(R.id.menuLayout).getChildAt(0) === menu)
    }

    @Test
    fun vibrationRowTurnsTheVibrationOffAlsoAfterARestart() {
        // Vibration is on at first, so one tap on the row turns it off.
        tap(R.id.vibrateLayout)
        assertFalse(menu.findViewById<SwitchCompat>(R.id.isVibrate).isChecked)
        assertFalse(barVibrates(activity))
        controller.pause().stop().destroy()
        // A new start reads the saved choice: the switch stays off and bars still do not vibrate.
        val restarted = AppHost.start().get()
        assertFalse(AppHost.page<MainMenuFragment>(restarted).requireView().findViewById<SwitchCompat>(R.id.isVibrate).isChecked)
        assertFalse(barVibrates(restarted))
    }

    @Test
    fun vibrationIsOnByDefault() {
        assertTrue(barVibrates(activity))
    }

    @Test
    fun themeRowOpensThePalette() {
        tap(R.id.themeLayout)
        // The palette opens as the popup window that MainActivity.getPopupWindow returns.
        assertTrue(MainActivity.getPopupWindow(activity)!!.isShowing)
    }

    @Test
    fun outgoingRowsStartTheirPages() {
        // The rate and check-update rows both open the store page for this package.
        val store = "market://details?id=" + activity.packageName
        assertEquals(store, tap(R.id.rateBtn)!!.dataString)
        assertEquals(EqualizerApp.getInstance()!!.getPrivacyUrl(), tap(R.id.privateBtn)!!.dataString)
        assertEquals(Intent.ACTION_SENDTO, tap(R.id.feedbackBtn)!!.action)
        // The stand-in has no update server, so check update opens the store page.
        assertEquals(store, tap(R.id.checkBtn)!!.dataString)
        assertEquals(GiftWithGameActivity::class.java.name, tap(R.id.toolbar_gift)!!.component!!.className)
    }

    @Test
    fun marqueeRowOpensItsSettingsAndTheResultReachesTheMenu() {
        tap(R.id.marqueeLayout)
        // The marquee settings start for a result with request code 57; feeding back RESULT_OK
        // with no data must leave the activity running.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MarqueeSettings3Activity::class.java.name, request.intent.component!!.className)
        assertEquals(57, request.requestCode)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backClosesAnOpenDrawerElseLeavesTheApp() {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // false skips the animation, so the drawer counts as open at once; the first back then
        // only closes it.
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        assertFalse(activity.isDrawerOpened())
        assertFalse(activity.isFinishing)
        // The closing animation never runs here (nothing is drawn): end it as it would end.
        drawer.closeDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
