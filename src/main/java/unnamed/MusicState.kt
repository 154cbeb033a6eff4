package unnamed

/** Whether music was playing when the main screen started. */
class MusicState {
    var isPlaying = false
}
