/*
 * Handles an equalizer band slider change: it records the value, applies it to the band while the
 * fragment is showing, and for user moves compares all band values with each stored preset. The
 * first match is selected, saved and broadcast; no match switches the screen to the custom label.
 * Programmatic moves, or a host that is not a MainActivity, stop after the first two steps.
 */
package unnamed

import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.fenvaro.eq.bassbooster.MainActivity

suspend fun seekBarChangeCoroutine(
    fragment: EqualizerFragment,
    sbIndex: Int,
    progress: Int,
    fromUser: Boolean
) {
    fragment.lastedValues?.set(sbIndex, progress)
    if (fragment.isShowing) {
        fragment.setBandLevel(sbIndex, progress)
    }
    if (fromUser) {
        val activity = fragment.activity as? MainActivity
        if (activity != null) {
            // Both sides are rendered as bracketed comma-separated text in the same format, so a
            // match needs the same number of values, equal in order.
            val level: String =
                Arrays.toString(fragment.lastedValues)

            SystemUtil.equalizerLists = fragment.dataSet?.presets
            val length: Int = SystemUtil.equalizerLists!!.size
            var i = 0
            var flag = false
            while (i < length) {
                val preset: String = SystemUtil.equalizerLists!!
                    .get(i).levels
                    .contentToString()
                if (level == preset) {
                    flag = true
                    break
                }
                i++
            }
            // i holds the first matching position, since the loop breaks before incrementing.
            if (flag) {
                withContext(Dispatchers.Main){
                    presetLabelCoroutine(activity, fragment, i)
                }

                // Runs after the label update, which sets SystemUtil.presetIndex to i while the
                // activity is alive.
                LibEqualizerUtil.savePreset(
                    activity,
                    SystemUtil.presetIndex
                )
                activity.sendBroadcast(
                    broadcastFactory.createIntent(
                        activity,
                        "audio.sound.effect.bass.virtrualizer.equalizernotify_widget_preset_update"
                    )
                )
            } else {
                withContext(Dispatchers.Main){
                    customLabelCoroutine(activity, fragment)
                }

            }
        }
    }

}
