/*
 * Implemented by the host, which applies the preset index and volume percentage passed in.
 */
package unnamed

/**
 * The host's other effect controls: a whole preset, the music volume, and the gift list.
 */
interface EffectControlListener {
    fun selectPreset(index: Int)
    fun setVolumeLevel(percent: Int)
    fun onGiftListLoaded(arrayList: ArrayList<GiftItem>): Boolean
}
