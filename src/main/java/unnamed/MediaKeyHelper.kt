package unnamed

import android.content.Context
import android.media.AudioManager
import android.view.KeyEvent

/** Sends media keys (a press and a release) to whichever player holds the media session. */
object MediaKeyHelper {

    fun playPause(ctx: Context) = sendKey(ctx, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)

    fun previous(ctx: Context) = sendKey(ctx, KeyEvent.KEYCODE_MEDIA_PREVIOUS)

    fun next(ctx: Context) = sendKey(ctx, KeyEvent.KEYCODE_MEDIA_NEXT)

    private fun sendKey(ctx: Context, keyCode: Int) {
        val audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }
}
