/*
 * Sends the app-wide broadcasts through the started activity and checks the labels on the
 * equalizer page, the main switch and the service's effects. Each send is followed by settle, so
 * receivers and the coroutines they start have run before anything is checked.
 */
package net.fenvaro.eq.bassbooster

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import audio.sound.effect.bass.virtrualizer.equalizer.R
import net.fenvaro.eq.bassbooster.service.IEqualizerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.EffectActions
import unnamed.EqualizerFragment
import unnamed.SystemUtil
import java.time.Duration

/** The app-wide broadcasts MainActivity registers for, each reaching what it names. */
@RunWith(RobolectricTestRunner::class)
class BroadcastTest {
    private lateinit var activity: MainActivity
    private lateinit var actions: EffectActions

    @Before
    fun start() {
        activity = AppHost.start().get()
        actions = EffectActions.getInstance(activity)
    }

    private fun send(intent: Intent) {
        activity.sendBroadcast(intent)
        AppHost.settle()
    }

    /**
     * Looks the view up anew on every call, so it reads the page current at that moment.
     */
    private fun text(id: Int) = AppHost.page<EqualizerFragment>(activity).requireView().findViewById<TextView>(id).text

    @Test
    fun bassBoostAndVirtualizerSetTheArcsAndReachTheService() {
        send(Intent(actions.bassBoostAction()).putExtra("bundle_bass_boost", 600))
        send(Intent(actions.virtualizerAction()).putExtra("bundle_virtualizer", 300))
        // Strengths 600 and 300 show as 60% and 30%: the label is one tenth of the strength.
        assertEquals("60%", text(R.id.bassText))
        assertEquals("30%", text(R.id.virtualizerText))
        // Advances the main looper's clock by a second so delayed work runs before the service's
        // effects are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(600, AppHost.service.bassBoost!!.roundedStrength.toInt())
        assertEquals(300, AppHost.service.virtualizer!!.roundedStrength.toInt())
    }

    @Test
    fun switchAndWidgetBroadcastsFollowTheServiceAndTheSelectedPreset() {
        // With a custom curve (no preset selected) the widget's update keeps the bars and label.
        val bar = AppHost.page<EqualizerFragment>(activity).requireView().findViewById<ViewGroup>(R.id.testLinLayout).getChildAt(0)
        // Dragging to the top of the first bar gives a curve that matches no preset.
        AppHost.drag(bar, 1f, 0f)
        send(Intent("audio.sound.effect.bass.virtrualizer.equalizernotify_widget_preset_update_ui"))
        assertEquals("Custom", text(R.id.eqList))

        // A widget turns the effects off in the service, then tells the app.
        IEqualizerService.Stub.asInterface(AppHost.service.onBind(null))!!.toggleEqualizer()
        send(Intent("audio.sound.effect.bass.virtrualizer.equalizereq_switch_action"))
        assertFalse(activity.findViewById<SwitchCompat>(R.id.switch_btn).isChecked)

        // Selecting preset index 5 first makes the same widget broadcast show that preset's name
        // instead.
        SystemUtil.presetIndex = 5
        send(Intent("audio.sound.effect.bass.virtrualizer.equalizernotify_widget_preset_update_ui"))
        assertEquals(SystemUtil.equalizerLists!![5].name, text(R.id.eqList))
    }

    @Test
    fun exitFinishesTheActivityAndOnlyTheAppItselfCanSendIt() {
        // Finds the receiver registered for the exit action; its flags must include
        // RECEIVER_NOT_EXPORTED, so other apps cannot reach it.
        val wrapper = shadowOf(activity.application).registeredReceivers.first { it.intentFilter.hasAction(actions.exitAction()) }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, wrapper.flags and Context.RECEIVER_NOT_EXPORTED)
        send(Intent(actions.exitAction()))
        assertTrue(activity.isFinishing)
    }
}
