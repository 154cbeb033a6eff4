/*
 * Starts the app under Robolectric for the tests and drives it. start creates a real equalizer
 * service, hands its binder to Robolectric's bind lookup, builds the main activity through its
 * full setup and waits until posted work is done. service is replaced on every start, so after a
 * restart it names the new instance. drag and settle are the shared ways to touch a view and to
 * wait.
 */
package net.fenvaro.eq.bassbooster

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import net.fenvaro.eq.bassbooster.service.EqualizerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The host's part of a start: the real equalizer service's binder is registered with Robolectric,
 * so that MainActivity's own bindService connects to it; then the launcher activity starts.
 */
object AppHost {
    lateinit var service: EqualizerService

    fun start(): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, EqualizerService::class.java)
        // Registered before the activity is built, since the activity binds while it starts up.
        service = Robolectric.buildService(EqualizerService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, EqualizerService::class.java), service.onBind(intent)
        )
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().onWindowFocusChanged(true)
        settle()
        return controller
    }

    /** A finger put down at (x, y) on the view, moved there and lifted. */
    fun drag(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            // Down, move and up share one time and one point, so the view sees a touch at (x, y)
            // and nothing in between.
            val event = MotionEvent.obtain(time, time, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        settle()
    }

    /** The root view of the activity's page (or menu) of the given class. */
    inline fun <reified T : Fragment> page(activity: MainActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** Lets the app's coroutines (IO and Main) and posted work finish. */
    fun settle() {
        // Main-looper runs alternate with short sleeps so work on background threads can finish
        // and post back; the last idle runs what they posted.
        repeat(6) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(40)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
