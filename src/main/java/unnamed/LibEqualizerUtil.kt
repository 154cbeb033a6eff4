package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The equalizer settings kept in SharedPreferences. A null context reads the defaults and saves
 * nothing. The custom curve is kept per band count, so five- and ten-band curves don't mix.
 */
object LibEqualizerUtil {
    private const val PREFS = "equalizer_setting"
    private const val KEY_BASS = "bass_strength"
    private const val KEY_VIRTUALIZER = "virtualizer_strength"
    private const val KEY_CUSTOM = "custom_flag"
    private const val KEY_LEVELS = "custom_levels_"
    private const val KEY_PRESET = "preset_index"
    private const val KEY_CHANGED_TEN = "changed_ten"
    private const val KEY_MAX_VOLUME_TIPS = "show_max_volume_tips"
    private const val KEY_ENABLED = "equalizer_enabled"

    private fun prefs(context: Context?): SharedPreferences? =
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun edit(context: Context?, block: SharedPreferences.Editor.() -> Unit) {
        prefs(context)?.edit()?.apply(block)?.apply()
    }

    fun getBassStrength(context: Context?): Int = prefs(context)?.getInt(KEY_BASS, 0) ?: 0

    fun saveBassStrength(context: Context?, strength: Int) = edit(context) { putInt(KEY_BASS, strength) }

    fun getVirtualizerStrength(context: Context?): Int = prefs(context)?.getInt(KEY_VIRTUALIZER, 0) ?: 0

    fun saveVirtualizerStrength(context: Context?, strength: Int) =
        edit(context) { putInt(KEY_VIRTUALIZER, strength) }

    /** True when the custom curve, not a preset, is selected. */
    fun hasLibValues(context: Context?): Boolean = prefs(context)?.getBoolean(KEY_CUSTOM, false) ?: false

    fun setCustomFlag(context: Context?, custom: Boolean) = edit(context) { putBoolean(KEY_CUSTOM, custom) }

    /** Saves the custom curve under its band count; null saves nothing. */
    fun saveLevels(context: Context?, levels: IntArray?) {
        if (levels == null) return
        edit(context) { putString(KEY_LEVELS + levels.size, levels.joinToString(",")) }
    }

    /** The custom curve for the current band count; zeros when none is stored. */
    fun getLibEqualizerValue(context: Context?): IntArray {
        val count = BandCount.shared.count()
        val stored = prefs(context)?.getString(KEY_LEVELS + count, null)
            ?.split(",")?.mapNotNull { it.trim().toIntOrNull() }
        return if (stored != null && stored.size == count) stored.toIntArray() else IntArray(count)
    }

    fun savePreset(context: Context?, index: Int) = edit(context) { putInt(KEY_PRESET, index) }

    fun getPreset(context: Context?): Int = prefs(context)?.getInt(KEY_PRESET, 0) ?: 0

    fun isChangedTen(context: Context?): Boolean = prefs(context)?.getBoolean(KEY_CHANGED_TEN, false) ?: false

    fun setChangedTen(context: Context?, changed: Boolean) = edit(context) { putBoolean(KEY_CHANGED_TEN, changed) }

    /** The equalizer switch's state, on when never set. */
    fun isEqualizerEnabled(context: Context?): Boolean = prefs(context)?.getBoolean(KEY_ENABLED, true) ?: true

    fun setEqualizerEnabled(context: Context?, enabled: Boolean) = edit(context) { putBoolean(KEY_ENABLED, enabled) }

    fun isShowMaxVolumeTips(context: Context?): Boolean =
        prefs(context)?.getBoolean(KEY_MAX_VOLUME_TIPS, true) ?: true

    fun setShowMaxVolumeTips(context: Context?, show: Boolean) =
        edit(context) { putBoolean(KEY_MAX_VOLUME_TIPS, show) }
}
