package unnamed

/**
 * Forwards the bass level, with the virtualizer level, to the listener; does nothing when none
 * is set.
 */
suspend fun equalizerValueCoroutine(fragment: EqualizerFragment) {
    val listener: EqualizerListener? = fragment.listener
    if (listener != null) {
        listener.setEffectLevels(fragment.bassLevel, fragment.virtualizerLevel)
    }

}
