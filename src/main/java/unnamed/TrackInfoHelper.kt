/*
 * Writes a track name and artist into two optional text views, either from a player's broadcast
 * extras or as blanks; a null view is skipped.
 */
package unnamed

import android.content.Intent
import android.widget.TextView

/** Shows the now-playing track and artist in the bar's two text views. */
object TrackInfoHelper {

    /** Shows the intent's "track" and "artist"; true when a track name was present. */
    fun updateFromIntent(intent: Intent, nameView: TextView?, artistView: TextView?): Boolean {
        val track = intent.getStringExtra("track")
        setTrackInfo(nameView, track, artistView, intent.getStringExtra("artist"))
        // Both views are written even when the extras are missing; only a null or empty track
        // makes the result false.
        return !track.isNullOrEmpty()
    }

    fun isUpdated(result: Boolean): Boolean = result

    fun reset(nameView: TextView?, artistView: TextView?) {
        setTrackInfo(nameView, "", artistView, "")
    }

    fun setTrackInfo(nameView: TextView?, name: String?, artistView: TextView?, artist: String?) {
        nameView?.text = name
        artistView?.text = artist
    }
}
