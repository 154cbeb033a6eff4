package unnamed

/**
 * What the equalizer and volume pages ask of their host: feedback, and the effect levels to send
 * to the equalizer service.
 */
interface EqualizerListener {
    fun vibrate()
    fun showTurnOnHint()
    fun setEffectLevels(am: Int, reverb: Int)
    fun setBandLevel(am: Int, reverb: Int)
    fun setBoostLevel(am: Int)
}
