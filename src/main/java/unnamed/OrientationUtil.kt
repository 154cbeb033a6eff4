package unnamed

import android.content.Context

/** Tells a landscape device (a tablet, 600 dp and wider), which runs the app in landscape. */
object OrientationUtil {
    fun isLandscape(context: Context?) = (context?.resources?.configuration?.smallestScreenWidthDp ?: 0) >= 600
}
