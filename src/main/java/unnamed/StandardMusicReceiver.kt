package unnamed

import android.os.Bundle
import com.fenvaro.eqlibrary.receiver.BaseMusicReceiver

/**
 * Reads the extras most players send: "track", "artist" and the play state as "playing", or
 * "isPlaying" when "playing" is absent.
 */
open class StandardMusicReceiver(packageName: String, playerName: String) :
    BaseMusicReceiver(packageName, playerName) {

    override fun parseBundle(action: String?, extras: Bundle?): TrackInfo? {
        if (extras == null) {
            return null
        }
        val info = TrackInfo()
        info.title = extras.getString("track")
        info.artist = extras.getString("artist")
        info.isPlaying = if (extras.containsKey("playing")) {
            extras.getBoolean("playing")
        } else {
            extras.getBoolean("isPlaying")
        }
        return info
    }
}
