package unnamed

import android.content.Context
import audio.sound.effect.bass.virtrualizer.equalizer.R

/**
 * The app-wide state the pages share: the current colour theme and palette, and the presets
 * with the selected one (-1 is the custom curve).
 */
object SystemUtil {
    var theme = ColorTheme(ColorAdapter.COLORS[0])
    var colorList: List<ColorTheme>? = null
    var colorIndex = 0

    var equalizerLists: ArrayList<Preset>? = null
    var presetIndex = 0

    /** Builds the palette and restores the kept theme: the kept colour is the selected swatch's. */
    fun initColors(context: Context) {
        val list = ColorAdapter.COLORS.map { ColorTheme(it) }
        colorIndex = ColorPrefs.getSelectedIndex(context)
        list.getOrNull(colorIndex)?.let {
            it.accentColor = ColorPrefs.getColor(context, it.accentColor)
            theme = it
        }
        colorList = list
    }

    /** The preset button's icon: save for the custom curve, the preset list otherwise. */
    fun presetIcon(context: Context?, index: Int): Int =
        if (index < 0) R.mipmap.home_icon1 else R.drawable.ic_tab_equalizer
}
