package unnamed

/**
 * Forwards the bass level to the listener; does nothing when none is set.
 */
suspend fun equalizerValueCoroutine(fragment: ContentFragment) {
    val listener: LevelListener? = fragment.listener
    if (listener != null) {
        listener.onBassChanged(fragment.bassLevel)
    }

}
