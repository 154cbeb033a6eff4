package unnamed

import android.content.Context

/** The app's own now-playing broadcast actions, prefixed with the app's package name. */
object PlayerActions {
    /** Extras "track" and "artist". */
    @JvmStatic
    fun metaChangedAction(context: Context): String = context.packageName + ".meta_changed"

    /** Extra "isPlaying". */
    @JvmStatic
    fun playStateChangedAction(context: Context): String = context.packageName + ".play_state_changed"

    @JvmStatic
    fun playbackStoppedAction(context: Context): String = context.packageName + ".playback_stopped"
}
