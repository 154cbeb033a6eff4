package unnamed

/**
 * The host's other effect controls: a whole preset, the music volume, and the gift list.
 */
interface EffectControlListener {
    fun selectPreset(am: Int)
    fun setVolumeLevel(am: Int)
    fun onGiftListLoaded(arrayList: ArrayList<GiftItem>): Boolean
}
