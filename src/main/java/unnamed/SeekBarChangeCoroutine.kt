package unnamed

import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun seekBarChangeCoroutine(
    fragment: ContentFragment,
    sbIndex: Int,
    progress: Int,
    fromUser: Boolean
) {
    // Stored before the panel is notified, so it sees the new value.
    fragment.currentLevels?.set(sbIndex, progress)
    if (fragment.isPanelShown) {
        fragment.notifyLevelChange(sbIndex, progress)
    }
    if (fromUser) {
        val activity = fragment.mainActivity
        if (activity != null) {
            // Levels are compared as Arrays.toString text, e.g. "[3, 0, -2]", so every band must
            // be equal.
            val level: String =
                Arrays.toString(fragment.currentLevels)

            SystemUtil.presets = fragment.presetProvider?.presets
            val length: Int = SystemUtil.presets!!.size
            var i = 0
            var flag = false
            // The first preset with identical levels wins, and i keeps its index.
            while (i < length) {
                val preset: String = SystemUtil.presets!!
                    .get(i).getLevels()
                    .contentToString()
                if (level == preset) {
                    flag = true
                    break
                }
                i++
            }
            // No match means the bars now form a custom curve.
            if (flag) {
                withContext(Dispatchers.Main){
                    presetLabelCoroutine(activity, fragment, i)
                }

                // Runs after the label update, which sets currentPresetIndex to i while the
                // activity is alive.
                LibEqualizerUtil.updateCurrentPreset(
                    activity,
                    SystemUtil.currentPresetIndex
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
