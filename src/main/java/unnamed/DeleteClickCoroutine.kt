/*
 * Deletes the chosen preset from the data set. When no row goes away it only calls setBusy(false);
 * otherwise it updates the list on the main thread, then saves, broadcasts a widget preset update
 * and resends the effect levels.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.fenvaro.eq.bassbooster.MainActivity

suspend fun deleteClickCoroutine(
    fragment: EqualizerFragment,
    which: Int,
    activity: MainActivity,
    name: String,
    callback: EditDialog.Callback
) {
    // Goes on only when a row was deleted; with no provider the count is 0.
    if ((fragment.dataSet?.deletePreset(SystemUtil.equalizerLists!![which].id) ?: 0) <= 0) {
        withContext(Dispatchers.Main){
            dismissDialogCoroutine(callback)
        }

        return
    }else{
        withContext(Dispatchers.Main){
            deletePresetCoroutine(which, fragment, name, activity, callback)
        }
        // Runs after deletePresetCoroutine, so the saved index is the adjusted one.
        LibEqualizerUtil.savePreset(activity, SystemUtil.presetIndex)
        activity.sendBroadcast(
            broadcastFactory.createIntent(
                activity,
                "audio.sound.effect.bass.virtrualizer.equalizernotify_widget_preset_update"
            )
        )
        fragment.listener?.setEffectLevels(fragment.bassLevel,fragment.virtualizerLevel)
    }

}
