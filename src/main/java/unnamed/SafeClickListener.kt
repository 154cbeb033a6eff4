package unnamed

import android.os.SystemClock
import android.view.View

/**
 * Lets one click through per half second: onConfirm for it, onCancel for the repeats, so a double
 * tap opens a screen once.
 */
abstract class SafeClickListener : View.OnClickListener {
    private var lastClick = -INTERVAL

    abstract fun onConfirm()

    abstract fun onCancel()

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < INTERVAL) {
            onCancel()
        } else {
            lastClick = now
            onConfirm()
        }
    }

    private companion object {
        const val INTERVAL = 500L
    }
}
