/*
 * Sends music player broadcasts under the audioplayer.musicplayer.bassboost prefix and checks the
 * now-playing bar, the service's stored track and the media keys the bar's buttons send. player
 * always adds the same artist and the given play state, sends a null track as a null extra, and
 * waits with settle after each send.
 */
package net.fenvaro.eq.bassbooster

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import audio.sound.effect.bass.virtrualizer.equalizer.R
import net.fenvaro.eq.bassbooster.service.IEqualizerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A music player's broadcasts reach the now-playing bar; its buttons send media keys. */
@RunWith(RobolectricTestRunner::class)
class NowPlayingTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = AppHost.start().get()
    }

    private fun player(action: String, playing: Boolean, track: String?) {
        activity.sendBroadcast(
            Intent("audioplayer.musicplayer.bassboost.$action")
                .putExtra("track", track).putExtra("artist", "The Band").putExtra("playing", playing)
        )
        AppHost.settle()
    }

    @Test
    fun playersBroadcastShowsTheTrackAndTheServiceKeepsIt() {
        player("metachanged", true, "A Song")
        assertEquals("A Song", activity.findViewById<TextView>(R.id.track_name).text)
        assertEquals("The Band", activity.findViewById<TextView>(R.id.track_artist).text)
        // The track name is read back through the service's binder interface.
        assertEquals("A Song", IEqualizerService.Stub.asInterface(AppHost.service.onBind(null))!!.trackName)
    }

    @Test
    fun playStateSwitchesTheIconAndTheButtonsSendMediaKeys() {
        player("playstatechanged", true, "A Song")
        val play = activity.findViewById<ImageView>(R.id.play_btn)
        // A playing state shows the ic_misic_play image; the stopped state below shows
        // ic_music_stop.
        assertEquals(R.mipmap.ic_misic_play, shadowOf(play.drawable).createdFromResId)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.trackLayout).visibility)
        play.performClick()
        activity.findViewById<View>(R.id.next_btn).performClick()
        val audio = shadowOf(activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        // Only key-down events are kept, one per button press: play/pause, then next.
        val keys = audio.dispatchedMediaKeyEvents.filter { it.action == KeyEvent.ACTION_DOWN }.map { it.keyCode }
        assertEquals(listOf(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT), keys)

        // A play state without a title keeps the track and shows no failure.
        player("playstatechanged", false, null)
        assertEquals(R.mipmap.ic_music_stop, shadowOf(play.drawable).createdFromResId)
        assertEquals("A Song", activity.findViewById<TextView>(R.id.track_name).text)
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun aBroadcastWithoutATrackShowsTheFailureToast() {
        // metachanged without a track, unlike playstatechanged, shows the failure toast.
        player("metachanged", true, null)
        assertEquals(activity.getString(R.string.toast_song_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withNothingPlayingTheOpenTextOpensAMusicPlayer() {
        activity.findViewById<View>(R.id.tv_open).performClick()
        val started = shadowOf(activity).nextStartedActivity
        // The open text starts an intent whose selector asks for the music app category, so any
        // music player can answer.
        assertTrue(started.selector!!.hasCategory(Intent.CATEGORY_APP_MUSIC))
    }
}
