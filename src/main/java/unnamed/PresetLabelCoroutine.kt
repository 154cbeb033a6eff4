/*
 * While the activity is alive, marks a stored preset as selected: the label takes its name, the
 * shared preset index becomes index, and the save button shows its icon.
 */
package unnamed

import android.graphics.Color
import net.fenvaro.eq.bassbooster.MainActivity

suspend fun presetLabelCoroutine(
    activity: MainActivity,
    fragment: EqualizerFragment,
    index: Int
) {
    if (!activity.isFinishing && !activity.isDestroyed) {
        fragment.presetNameText?.text = SystemUtil.equalizerLists!!.get(index).name
        SystemUtil.presetIndex = index
        fragment.saveButton?.setImageResource(
            SystemUtil.presetIcon(
                activity,
                SystemUtil.presetIndex
            )
        )
        // White, not the accent tint used for custom.
        fragment.saveButton?.setColorFilter(Color.WHITE)
    }

}
