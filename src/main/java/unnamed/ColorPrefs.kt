/*
 * Reads and writes the theme colour and its palette index as two ints in one private preferences
 * file; each save is written asynchronously with apply().
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The chosen theme colour and its palette index, in "setting_preference" (MainActivity.onDestroy
 * writes the same index key).
 */
object ColorPrefs {
    private const val PREFS_NAME = "setting_preference"
    private const val KEY_INDEX = "system_theme"
    private const val KEY_COLOR = "theme_color"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun saveColor(context: Context, color: Int) {
        prefs(context).edit().putInt(KEY_COLOR, color).apply()
    }

    fun saveColorIndex(context: Context, index: Int) {
        prefs(context).edit().putInt(KEY_INDEX, index).apply()
    }

    /**
     * 0, the first palette entry, when no index was ever saved.
     */
    fun getSelectedIndex(context: Context): Int = prefs(context).getInt(KEY_INDEX, 0)

    /**
     * Returns the caller's default until a colour is first saved.
     */
    fun getColor(context: Context, default: Int): Int = prefs(context).getInt(KEY_COLOR, default)
}
