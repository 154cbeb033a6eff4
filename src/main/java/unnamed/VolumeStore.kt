/*
 * Reads and writes one integer in a private preferences file; a null context reads as 0 and saves
 * nothing.
 */
package unnamed

import android.content.Context

/**
 * Stores the volume boost level.
 */
object VolumeStore {
    private const val PREFS = "equalizer_setting"
    private const val KEY_VOLUME_BOOST = "volume_boost"

    fun getVolumeBoost(context: Context?): Int =
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getInt(KEY_VOLUME_BOOST, 0) ?: 0

    fun saveVolumeBoost(context: Context?, boost: Int) {
        // apply writes to disk in the background, while reads in this process see the new value at
        // once.
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()
            ?.putInt(KEY_VOLUME_BOOST, boost)?.apply()
    }
}
