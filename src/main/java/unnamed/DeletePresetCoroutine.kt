/*
 * Removes a deleted preset from the shared list and keeps SystemUtil.presetIndex on a valid entry,
 * then updates the bars, label, list adapter and any open popup.
 */
package unnamed

import android.graphics.Color
import net.fenvaro.eq.bassbooster.MainActivity

suspend fun deletePresetCoroutine(
    which: Int,
    fragment: EqualizerFragment,
    name: String,
    activity: MainActivity,
    callback: EditDialog.Callback
) {


    SystemUtil.equalizerLists!!.removeAt(which)

    // Only a deletion at or before the selected index shifts it; for example, deleting 1 while the
    // index is 3 leaves the same preset at 2.
    if (which <= SystemUtil.presetIndex) {
        if (fragment.presetNameText?.text == name) {
            SystemUtil.presetIndex=0
            //当前预设被删除，回到第一个预设
            fragment.presetNameText?.text =
                SystemUtil.equalizerLists!!.get(SystemUtil.presetIndex).name
            fragment.saveButton?.setImageResource(
                SystemUtil.presetIcon(
                    activity,
                    SystemUtil.presetIndex
                )
            )
            fragment.saveButton?.setColorFilter(Color.WHITE)

        } else {
            // The selected preset survived, so its position moves down by one; a negative or
            // out-of-range result falls back to 0.
            SystemUtil.presetIndex--
            if (SystemUtil.presetIndex >= SystemUtil.equalizerLists!!.size || SystemUtil.presetIndex < 0) {
                SystemUtil.presetIndex=0
            }
        }
        fragment.applyPresetToBars(SystemUtil.presetIndex)
        fragment.presetNameText?.text =  SystemUtil.equalizerLists!![SystemUtil.presetIndex].name
    }
    //notify adapter
    fragment.presetListAdapter?.notifyItemRemoved(which)


    callback.setBusy(true)


    //dismiss the popup if it is showing and the activity is alive
    if (!activity.isFinishing && fragment.popup != null && fragment.popup!!.isShowing && !activity.isDestroyed) {
        fragment.popup?.dismiss()
    }

}
