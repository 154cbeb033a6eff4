package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.fenvaro.eq.bassbooster.MainActivity

/**
 * Renames the preset at [which]; the label follows when it shows the old name. A rename that
 * changes no row is refused through the callback.
 */
suspend fun renameClickCoroutine(
    newName: String,
    which: Int,
    fragment: EqualizerFragment,
    callback: EditDialog.Callback,
    name: String,
    activity: MainActivity
) {
    val preset = SystemUtil.equalizerLists!![which]
    if ((fragment.dataSet?.renamePreset(preset.id, newName) ?: 0) <= 0) {
        withContext(Dispatchers.Main) {
            updateDismissCoroutine(callback)
        }
        return
    }
    withContext(Dispatchers.Main) {
        preset.name = newName
        if (fragment.presetNameText?.text == name) {
            fragment.presetNameText?.text = newName
        }
        fragment.presetListAdapter?.notifyItemChanged(which)
        callback.respond(true)
    }
}
