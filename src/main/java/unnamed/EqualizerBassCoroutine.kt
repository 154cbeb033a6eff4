package unnamed

/**
 * Forwards the virtualizer level to the listener; does nothing when none is set.
 */
suspend fun equalizerBassCoroutine(fragment: ContentFragment) {
    val listener: LevelListener? = fragment.listener
    if (listener != null) {
        listener.onVirtualizerChanged(fragment.virtualizerLevel)
    }

}
