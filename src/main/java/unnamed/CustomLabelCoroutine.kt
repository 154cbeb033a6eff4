/*
 * Switches the screen to the custom label when the bands match no stored preset: it saves the
 * fragment's state, sets the shared index to -1 and tints the save button with the theme accent.
 */
package unnamed

import audio.sound.effect.bass.virtrualizer.equalizer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.fenvaro.eq.bassbooster.MainActivity

suspend fun customLabelCoroutine(
    activity: MainActivity,
    fragment: EqualizerFragment
) {
    if (!activity.isFinishing && !activity.isDestroyed) {
        // Captured before the label is overwritten, so the save and broadcast happen only if it
        // was not already custom.
        val preset = fragment.presetNameText?.text.toString()
        fragment.presetNameText?.text = activity.resources.getString(R.string.fenvaro_custom)
        fragment.savePreset()
        SystemUtil.presetIndex = -1 //Custom index is -1

        fragment.saveButton?.setImageResource(R.mipmap.home_icon1)
        val theme = SystemUtil.theme
        fragment.saveButton?.setColorFilter(theme.accentColor)

        if (preset != activity.resources.getString(R.string.fenvaro_custom)) {
            withContext(Dispatchers.Default) {
                presetBroadcastCoroutine(activity)
            }
        }
    }

}
