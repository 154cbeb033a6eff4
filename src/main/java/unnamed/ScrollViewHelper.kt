package unnamed

import android.app.Activity
import android.view.View
import androidx.core.widget.NestedScrollView

object ScrollViewHelper {
    /** The menu scrolls without the over-scroll glow. */
    fun setupScrollView(activity: Activity, scrollView: NestedScrollView?) {
        scrollView?.overScrollMode = View.OVER_SCROLL_NEVER
    }
}
