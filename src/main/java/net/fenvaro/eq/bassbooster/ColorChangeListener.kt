/*
 * Persists a custom color from the color dialog, then applies it as the accent of the scheme at
 * the fixed index. The preference writes run on the IO dispatcher. The SystemUtil updates, theme
 * refresh and popup dismissal then run on the main dispatcher, in that order.
 */
package net.fenvaro.eq.bassbooster

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ColorPickerDialog
import unnamed.ColorPrefs
import unnamed.SystemUtil

/**
 * 自定义颜色回调：在后台保存所选颜色与配色索引，再回到主线程把颜色应用到该配色并关闭弹窗。
 */
class ColorChangeListener(
    private val activity: MainActivity,
    private val index: Int
) : ColorPickerDialog.OnColorChangedListener {
    override fun onColorChanged(color: Int, colorStr: String) {
        CoroutineScope(Dispatchers.IO).launch {
            ColorPrefs.saveColor(activity.applicationContext, color)
            ColorPrefs.saveColorIndex(activity.applicationContext, index)
            withContext(Dispatchers.Main) {
                SystemUtil.colorIndex = index
                SystemUtil.colorList?.let { channels ->
                    channels[index].accentColor = color
                    SystemUtil.theme = channels[index]
                }
                MainActivity.refreshTheme(activity)
                if (!activity.isFinishing) {
                    MainActivity.getPopupWindow(activity)?.dismiss()
                }
            }
        }
    }

    override fun onDismiss() {
    }
}
