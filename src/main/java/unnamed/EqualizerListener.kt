/*
 * Implemented by the host; the pages call these methods to give feedback and to pass bass,
 * virtualizer, band and boost levels on.
 */
package unnamed

/**
 * What the equalizer and volume pages ask of their host: feedback, and the effect levels to send
 * to the equalizer service.
 */
interface EqualizerListener {
    fun vibrate()
    fun showTurnOnHint()
    fun setEffectLevels(bass: Int, virtualizer: Int)
    fun setBandLevel(band: Int, level: Int)
    fun setBoostLevel(boost: Int)
}
