/*
 * Saves SystemUtil.presetIndex through LibEqualizerUtil, then broadcasts the widget preset-update
 * intent, so callers set the index first.
 */
package unnamed

import net.fenvaro.eq.bassbooster.MainActivity

suspend fun presetBroadcastCoroutine(activity: MainActivity) {

    LibEqualizerUtil.savePreset(activity, SystemUtil.presetIndex)
    activity.sendBroadcast(
        broadcastFactory.createIntent(
            activity,
            "audio.sound.effect.bass.virtrualizer.equalizernotify_widget_preset_update"
        )
    )
}
