package unnamed

/**
 * Forwards the virtualizer level, with the bass level, to the listener; does nothing when none
 * is set.
 */
suspend fun equalizerBassCoroutine(fragment: EqualizerFragment) {
    val listener: EqualizerListener? = fragment.listener
    if (listener != null) {
        listener.setEffectLevels(fragment.bassLevel, fragment.virtualizerLevel)
    }

}
