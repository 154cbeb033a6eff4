package unnamed

import net.fenvaro.eq.bassbooster.MainActivity

suspend fun deletePresetCoroutine(
    which: Int,
    fragment: ContentFragment,
    name: String,
    activity: MainActivity,
    callback: EditDialog.Callback
) {


    // Removed first, so the lookups below use the shifted list.
    SystemUtil.presets.removeAt(which)

    // Only a removal at or before the current index can affect the selection.
    if (which <= SystemUtil.currentPresetIndex) {
        // A label equal to the deleted name means the selected preset itself was removed.
        if (fragment.presetNameText?.text == name) {
            SystemUtil.currentPresetIndex=0
            //当前预设被删除，回到第一个预设
            fragment.presetNameText?.text =
                SystemUtil.presets.get(SystemUtil.currentPresetIndex).name
            fragment.presetIconView?.setImageResource(
                SystemUtil.getPresetIconRes(
                    activity,
                    SystemUtil.currentPresetIndex
                )
            )
            fragment.presetIconView?.setColorFilter(-0x1)

        } else {
            // An earlier preset was removed, so the selection moves down one, and falls back to 0
            // if out of range.
            SystemUtil.currentPresetIndex--
            if (SystemUtil.currentPresetIndex >= SystemUtil.presets.size || SystemUtil.currentPresetIndex < 0) {
                SystemUtil.currentPresetIndex=0
            }
        }
        fragment.applyPresetToBars(SystemUtil.currentPresetIndex)
        fragment.presetNameText?.text =  SystemUtil.presets[SystemUtil.currentPresetIndex].name
    }
    //notify adapter
    fragment.presetListAdapter?.notifyItemRemoved(which)


    callback.setBusy(true)


    //dismiss the popup if it is showing and the activity is alive
    if (!activity.isFinishing && fragment.presetPopup != null && fragment.presetPopup!!.isShowing && !activity.isDestroyed) {
        fragment.presetPopup?.dismiss()
    }

}
