package unnamed

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import audio.sound.effect.bass.virtrualizer.equalizer.R

object SystemUiHelper {
    /** Colours the status bar like the header; a light bar ([dark] false) gets dark icons. */
    fun setup(activity: Activity, dark: Boolean) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimary)
        if (!dark) activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
