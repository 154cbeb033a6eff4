package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.fenvaro.eq.bassbooster.MainActivity

/**
 * Saves the custom curve as a new preset, selects it and closes the dialog; without a provider or
 * levels the dialog is told it failed.
 */
suspend fun saveClickCoroutine(
    name: String,
    fragment: EqualizerFragment,
    activity: MainActivity,
    callback: EditDialog.Callback
) {
    val provider = fragment.dataSet
    val levels = fragment.lastedValues
    if (provider == null || levels == null || provider.addPreset(name, levels.copyOf()) <= 0) {
        withContext(Dispatchers.Main) {
            dismissDialogCoroutine(callback)
        }
        return
    }
    val presets = provider.presets
    withContext(Dispatchers.Main) {
        SystemUtil.equalizerLists = presets
        // The new row is the last one.
        presetLabelCoroutine(activity, fragment, presets.size - 1)
        fragment.presetListAdapter?.notifyDataSetChanged()
        callback.respond(true)
    }
    presetBroadcastCoroutine(activity)
}
