package unnamed

import net.fenvaro.eq.bassbooster.MainActivity

suspend fun presetLabelCoroutine(
    activity: MainActivity,
    fragment: ContentFragment,
    index: Int
) {
    if (!activity.isFinishing && !activity.isDestroyed) {
        fragment.presetNameText?.text = SystemUtil.presets.get(index).name
        // Set before the icon lookup, which reads this index.
        SystemUtil.currentPresetIndex = index
        fragment.presetIconView?.setImageResource(
            SystemUtil.getPresetIconRes(
                activity,
                SystemUtil.currentPresetIndex
            )
        )
        // -0x1 is 0xFFFFFFFF, opaque white, not the accent tint used for custom.
        fragment.presetIconView?.setColorFilter(-0x1)
    }

}
