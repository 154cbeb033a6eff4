/*
 * Holds a player's current title, artist and whether it is playing.
 */
package unnamed

/** A player's now-playing state; from Java: getTitle/setTitle, getArtist/setArtist, isPlaying/setPlaying. */
class TrackInfo {
    var title: String? = null
    var artist: String? = null
    var isPlaying: Boolean = false
}
